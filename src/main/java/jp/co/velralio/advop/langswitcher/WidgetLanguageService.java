/*
 * Keeps the home-screen widget's two language labels in step with the app's string resources,
 * driven by lifecycle and locale intents delivered to onStartCommand. Lifecycle events flip the
 * volatile mIsShown flag, while update and locale events post a forced-update message to a handler
 * on a private HandlerThread. That handler first calls mCatsClient.getNotification(), retrying
 * every two seconds on IOException while mIsShown holds, then re-reads the labels with updateData
 * and redraws them with updateView. Labels are drawn as outlined text bitmaps and pushed through
 * AppWidgetManager to all instances of the WidgetLanguage provider.
 */
package jp.co.velralio.advop.langswitcher;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.Locale;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.langswitcher.common.Tag;

public class WidgetLanguageService extends Service {

	private final static String TAG = Tag.PREFIX
			+ WidgetLanguageService.class.getSimpleName();

	public static final String INTENT_KEY_LIFECYCLE = "INTENT_KEY_LIFECYCLE";
	public static final String INTENT_ACTION_LIFECYCLE = "INTENT_ACTION_LIFECYCLE";
	public static final int ON_ENABLED = 0;
	public static final int ON_UPDATE = 1;
	public static final int ON_DISABLED = 2;

	/**
	 * Message code for forced updates; the handler redraws on this value even when updateData
	 * reports no change, so a locale or update event refreshes the view although the cached names
	 * already match.
	 */
	private static final int MSG_REQUEST_UPDATE_FORCE = 2;

	private ComponentName mThisWidget;
	private AppWidgetManager mAppWidgetManager;

	// 非同期処理系メンバ
	HandlerThread mHandlerThread;
	private Handler mSubThreadHandler;
	/**
	 * Written only on the handler thread and never reset to false, so getNotification is called
	 * until its first success and not again for the life of the service.
	 */
	private boolean mIsCatsConnected = false;
	/**
	 * volatile because onStartCommand changes it on the main thread while the handler's retry loop
	 * polls it on the sub thread.
	 */
	private volatile boolean mIsShown = false;

	// データ
	private CatsClient mCatsClient = new CatsClient();
	/**
	 * Last labels drawn; null until the first updateData after connecting, which makes that first
	 * comparison count as a change.
	 */
	private String mLangName1 = null;
	private String mLangName2 = null;

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// ウィジェットの情報
		mThisWidget = new ComponentName(getApplicationContext(),
				WidgetLanguage.class);
		mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Seeds the flag from existing widget IDs, so a service restarted while widgets are
		// already placed accepts update requests before any ON_ENABLED arrives.
		mIsShown = isWidgetShown();

		// サブスレッド生成
		mHandlerThread = new HandlerThread("sub");
		mHandlerThread.start();
		mSubThreadHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "(SUB) handleMessage start.");
				// 表示中ウィジェットがある間はCATS接続とデータを取得する
				while(mIsShown)
				{
					try {
						// CATS接続とデータを取得する
						if(!mIsCatsConnected)
						{
							// CATS接続
							mCatsClient.getNotification();
							mIsCatsConnected = true;
							Log.i(TAG, "tryUpdateWidget()  CATS connected.");
						}
						// IOException can only come from getNotification here, so a pass that gets
						// this far ends the loop at the break below.
						boolean has_updated = updateData();
						// 更新があったときか or 明示的に要求されたときは表示を更新する
						if (has_updated || msg.what == MSG_REQUEST_UPDATE_FORCE) {
							updateView();
						}
					} catch (IOException e) {
						// CATSに接続できなかった場合はここに来る
						try {
							// Retry interval between connection attempts; the loop exits on the
							// next check once mIsShown turns false, or when onDestroy interrupts it.
							Thread.sleep(2000);
						} catch (InterruptedException ie) {
							// An interrupt from onDestroy ends the loop at once instead of waiting
							// for the next mIsShown check.
							break;
						}
						continue;
					}
					// Reached after a successful pass, so each message causes at most one data
					// read and one redraw.
					break;
				}
				Log.i(TAG, "(SUB) handleMessage end.");
			}
		};
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		if (mHandlerThread != null) {
			HandlerThread moribund = mHandlerThread;
			mHandlerThread = null;
			// The looper is quit and a retry loop still running is interrupted; mSubThreadHandler is
			// cleared so no later message is sent to it.
			moribund.quit();
			moribund.interrupt();
		}
		mSubThreadHandler = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent; nothing is dispatched then, and
		// mIsShown keeps the value set in onCreate.
		if (intent == null)
			return START_STICKY;
		String action = intent.getAction();
		if (action.equals(INTENT_ACTION_LIFECYCLE)) {
			// The default of -1 matches no case, so an intent without the extra is ignored.
			int evt = intent.getIntExtra(INTENT_KEY_LIFECYCLE, -1);
			switch (evt) {
			case ON_ENABLED:
				onWidgetEnabled();
				break;
			case ON_UPDATE:
				onWidgetUpdate();
				break;
			case ON_DISABLED:
				onWidgetDisabled();
				break;
			default:
				break;
			}
		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			onChangeLocale();
		}
		return Service.START_STICKY;
	}

	public void onWidgetEnabled() {
		Log.i(TAG, "onWidgetEnabled");
		mIsShown = true;

	}

	public void onWidgetUpdate() {
		Log.i(TAG, "onWidgetUpdate");
		tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
	}

	public void onWidgetDisabled() {
		Log.i(TAG, "onWidgetDisabled");
		mIsShown = false;
	}

	public void onChangeLocale() {
		String locale = Locale.getDefault().toString();
		Log.i(TAG, "onChangeLocale:" + locale);
		tryUpdateWidget(MSG_REQUEST_UPDATE_FORCE);
	}

	public boolean isWidgetShown() {
		int widget_ids[] = mAppWidgetManager.getAppWidgetIds(mThisWidget);
		// ウィジェットが表示中
		return widget_ids.length > 0;
	}

	/**
	 * Requests are dropped while no widget is shown; queued messages run one after another, so a
	 * request posted during a retry loop is handled after that loop ends.
	 */
	private void tryUpdateWidget(int what) {
		if (mIsShown) {
			// ウィジェットが無くなるまで
			mSubThreadHandler.sendEmptyMessage(what);
		}
	}

	// 戻り値を変更が有ったか
	private boolean updateData() {
		boolean changed = false;
		if (mIsCatsConnected) {
			String langName1 = getString(R.string.title_change_language_1);
			String langName2 = getString(R.string.title_change_language_2);
			// A null cached name or a differing resource string counts as a change, and both
			// cached names are replaced together.
			boolean name1_changed = (mLangName1 == null || !mLangName1.equals(langName1));
			boolean name2_changed = (mLangName2 == null || !mLangName2.equals(langName2));
			
			if (name1_changed || name2_changed) {
				changed = true;
				mLangName1 = langName1;
				mLangName2 = langName2;
			}
		}
		return changed;
	}

	private void updateView() {
		
		// Nothing is drawn until a connection has succeeded and updateData has filled both names.
		if (mIsCatsConnected && mLangName1 != null && mLangName2 != null) {
			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.main);
			remoteViews.setViewVisibility(R.id.image, View.VISIBLE);
			// An empty second label selects the single-line layout: both two-line image views get
			// 1x1 blank bitmaps so only image_singleline shows text.
			if ( "".equals(mLangName2))
			{
				remoteViews.setImageViewBitmap(R.id.image_1stline, Bitmap.createBitmap(1, 1, Config.ARGB_8888));
				remoteViews.setImageViewBitmap(R.id.image_2ndline, Bitmap.createBitmap(1, 1, Config.ARGB_8888));
				remoteViews.setImageViewBitmap(R.id.image_singleline, getShadow1TextImage(mLangName1, 18, 144, 18));
			}
			else
			{
				remoteViews.setImageViewBitmap(R.id.image_singleline, Bitmap.createBitmap(1, 1, Config.ARGB_8888));
				remoteViews.setImageViewBitmap(R.id.image_2ndline, getShadow1TextImage(mLangName2, 18, 144, 18));
				remoteViews.setImageViewBitmap(R.id.image_1stline, getShadow1TextImage(mLangName1, 18, 144, 18));
			}

			//Androidデフォルトランチャータブをクリック時に言語切替画面に遷移
			Intent clickintent = new Intent(this, WidgetLanguageActivity.class);
			// Clicking the widget opens WidgetLanguageActivity with this action, kept out of the
			// recent-apps list.
			clickintent.setAction(ACTION_CLICK);
			clickintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickintent, 0);
			remoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);

			mAppWidgetManager.updateAppWidget(mThisWidget, remoteViews);
		}

	}

	private final static String ACTION_CLICK = "jp.co.velralio.advop.langswitcher.ACTION_CLICK";
	private Bitmap getShadow1TextImage(String text, int size, int width,
			int height) {
		int strokewidth = 4;
		// The height is padded by the stroke width so the outline below the baseline fits; for the
		// 144x18 calls the bitmap is 144x22.
		Bitmap myBitmap = Bitmap.createBitmap(width, height + strokewidth,
				Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		FontMetrics fm = paint.getFontMetrics();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0x73000000);

		// Two passes at the same centered baseline (x = 72 for width 144): a translucent black
		// 4-pixel stroke first, then white fill on top, giving text with a dark edge.
		paint.setStrokeWidth(strokewidth);
		paint.setStyle(Paint.Style.STROKE);
		myCanvas.drawText(text, width / 2, height - fm.descent, paint);
		paint.setStrokeWidth(0);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);
		myCanvas.drawText(text, width / 2, height - fm.descent, paint);

		return myBitmap;
	}
}
