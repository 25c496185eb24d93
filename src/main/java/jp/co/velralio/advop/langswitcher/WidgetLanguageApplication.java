/*
 * Application that starts two handler threads and registers four broadcast receivers on them when
 * the process starts. The first thread handles offline queries, offline results and auth cert
 * info. On an offline query with detail value 2 while system-up is restricted, it starts
 * AutoLanguageChangeService and blocks for up to about 1.5 s waiting for the restriction to lift.
 * The second thread runs CerStateReceiver and the two user-customize receivers, so they are not
 * delayed by that wait. isAppOfflineAsked reports whether such a query is being handled.
 */
package jp.co.velralio.advop.langswitcher;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import jp.co.velralio.advop.langswitcher.common.CerStateReceiver;
import jp.co.velralio.advop.langswitcher.common.CertificationStatus;
import jp.co.velralio.advop.langswitcher.common.Tag;

/**
 * 言語切替
 * <P>アプリケーション</P>
 * 
 */
public class WidgetLanguageApplication extends Application {
    /** DEBUG TAG */
    private static final String TAG = Tag.PREFIX + WidgetLanguageApplication.class.getSimpleName();

    /* フェーズ移行無効認証状態通知 */
    private static final String ACTION_AUTH_CERSTATE_INFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.AuthCerStateInfo";

    public static final String APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";
    public static final String APPLI_OFFLINE_ASK = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK";

    private static final String RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";
    
    /** 定数 本アプリのオンライン */
    private static final int APPLI_OFFLINE_MODE_ONLINE = 0;
    /** 定数 本アプリのオフライン */
    private static final int APPLI_OFFLINE_MODE_OFFLINE = 1; 
    /** 定数 本アプリのオフライン確認 */
    private static final int APPLI_OFFLINE_MODE_OFFLINE_COND = 2;
    /** 定数 本アプリのオフライン終了 */
    private static final int APPLI_OFFLINE_MODE_OFFLINE_REBOOT = 3;

    private static final String APPLI_OFFLINE_MODE = "MODE";
    private static final String APPLI_OFFLINE_MODE_DETAIL = "MODE_DETAIL";
    
    private static final int APPOFF_MODE_DETAIL_ONLINE = 0;
    private static final int APPOFF_MODE_DETAIL_SPMODE = 1;
    private static final int APPOFF_MODE_DETAIL_UPMODE = 2;
    private static final int APPOFF_MODE_DETAIL_EX = 3;
    private static final int APPOFF_MODE_DETAIL_PAPER = 6;
    private static final int APPOFF_MODE_DETAIL_ADDRESS = 7;

    /** サブスレッド */
    private HandlerThread mHandlerThread;
    /** サブスレッドハンドラー */
    private Handler mSubThreadHandler;

    /** サブスレッド */
    private HandlerThread mHandlerThread2;
    /** サブスレッドハンドラー */
    private Handler mSubThreadHandler2;

    /* systemUp制御待ち時間 */
    private static final long PENDING_APPOFF_SYSTEMUP_TIME = 1500;

    /**
     * volatile because it is written on the first receiver thread and read through
     * isAppOfflineAsked from other threads.
     */
    private volatile boolean mIsAppOfflineAsked = false;
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mSubThreadHandler = new Handler(mHandlerThread.getLooper());

        // A separate thread keeps the cert-state and customize receivers responsive while the
        // first thread is blocked in the wait loop below.
        mHandlerThread2 = new HandlerThread(TAG);
        mHandlerThread2.start();
        mSubThreadHandler2 = new Handler(mHandlerThread2.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(APPLI_OFFLINE_ASK);
		filter.addAction(APPLI_OFFLINE_RESULT);
        filter.addAction(ACTION_AUTH_CERSTATE_INFO);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (APPLI_OFFLINE_ASK.equals(action)) {
					// A missing extra reads as 0, which skips the offline handling.
					int modeDetail = intent.getIntExtra(APPLI_OFFLINE_MODE_DETAIL, 0);
					Log.i(TAG, "onRcv APPLI_OFFLINE_ASK modeDetail:" + modeDetail + " isMovingSystemUpRistricted:" + CertificationStatus.getInstance().isMovingSystemUpRistricted());
					if (modeDetail == APPLI_OFFLINE_MODE_OFFLINE_COND) {
					    // The start time is taken before the service is started, so the 1500 ms
					    // limit also covers startService.
					    long timeStart = System.currentTimeMillis();
					    mIsAppOfflineAsked = true;
						if (CertificationStatus.getInstance().isMovingSystemUpRistricted()) {
							Intent service_intent = new Intent(context, AutoLanguageChangeService.class);
							service_intent.setAction(intent.getAction());
							context.startService(service_intent);
	                        // Polls every 100 ms. If the restriction never lifts, the elapsed
	                        // check exceeds 1500 ms after about 15 sleeps and the loop exits. An
	                        // interrupt is ignored and polling continues.
	                        while ( CertificationStatus.getInstance().isMovingSystemUpRistricted() ) {
		                        if ( ( (System.currentTimeMillis()) - timeStart ) > PENDING_APPOFF_SYSTEMUP_TIME ) {
		                            // 所定時間を経過したのでタイムアウトとする。
		                            Log.i(TAG, "onRcv APPLI_OFFLINE_ASK cancel.");
		                            break;
		                        }
		                        try {
		                            Thread.sleep(100);
		                        } catch( InterruptedException e ) {

		                        }
					        }
					    }
					    // Cleared whether the restriction lifted or the wait timed out, so the
					    // flag is true only while a detail-2 query is in progress.
					    mIsAppOfflineAsked = false;
					}
					Log.i(TAG, "onRcv APPLI_OFFLINE_ASK fin.");
				} else if (APPLI_OFFLINE_RESULT.equals(action)) {
					// The result mode is only logged.
					int mode = intent.getIntExtra(APPLI_OFFLINE_MODE, 0);
					Log.i(TAG, "onRcv APPLI_OFFLINE_RESULT mode:" + mode);
				} else if (ACTION_AUTH_CERSTATE_INFO.equals(action)) {
					Log.i(TAG, "onRcv AuthCerStateInfo");
					// Runs on the first handler thread, since the receiver was registered with
					// mSubThreadHandler.
					CertificationStatus.getInstance().notifyReceiveAuthCerStateInfo(context);
				}
			}
		}, filter, null, mSubThreadHandler);

        IntentFilter cerStateFilter = new IntentFilter();
        /* 認証状態通知 */
        cerStateFilter.addAction(CerStateReceiver.ACTION_CER_STATE);
        cerStateFilter.addAction(CerStateReceiver.ACTION_CER_SETTING);
        // Cert state and setting actions share one receiver instance on the second thread.
        registerReceiver(new CerStateReceiver(), cerStateFilter, null, mSubThreadHandler2);

		IntentFilter customizeFilter = new IntentFilter();
		customizeFilter.addAction("com.android.launcher.action.COMPLETE_USER_CUSTOMIZE");
		registerReceiver(new AutoLanguageChangeService.CompleteUserCustomizeReceiver(), customizeFilter, null, mSubThreadHandler2);

		IntentFilter customlangFilter = new IntentFilter();
		customlangFilter.addAction("jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE");
		registerReceiver(new AutoLanguageChangeService.UserCustomizeLangReceiver(), customlangFilter, null, mSubThreadHandler2);
	}

    /**
     * Returns true only while the APPLI_OFFLINE_ASK handler is inside its detail-2 branch.
     */
    public boolean isAppOfflineAsked() {
        return mIsAppOfflineAsked;
    }
    
}
