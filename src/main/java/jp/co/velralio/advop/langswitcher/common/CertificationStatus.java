/*
 * Keeps the latest authentication state and setting Bundles in one shared instance and answers
 * permission and login questions from them. Callers ask for fresh data with
 * sendRequestCerState/sendRequestCerSetting, or block in waitCerStatusReady until both have
 * arrived. The Bundles are stored through notifyUpdateCerState and notifyUpdateCerSetting. Each
 * store refreshes the moving-system restriction flag through actUpdateCerInfo. Once both Bundles
 * are present, each store posts a notifyUpdateCerInfo call to every registered listener on the
 * main looper. Most checks read the int under AUTH_LIMIT_FUNC_SYS as a bit mask built from the
 * LIMIT_* constants, and they give a fixed default until both Bundles are loaded.
 */
package jp.co.velralio.advop.langswitcher.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.langswitcher.AutoLanguageChangeService;

public class CertificationStatus {

	private static final String TAG = Tag.PREFIX + CertificationStatus.class.getSimpleName();

	public static final String REQUIRED_FUNC = "jp.co.velralio.advop.metadata.RequiredFunction";

	// 権限管理ビット（for comparison）
	public final static int LIMIT_ADMIN_M            = 0x00000001;  // 00000001 0x1 デバイス管理者権限  2進数：00000000000000000000000000000001
	public final static int LIMIT_ADMIN_U            = 0x00000002;  // 00000002 0x2 ユーザ管理者権限    2進数：00000000000000000000000000000010
	public final static int LIMIT_ADMIN_D            = 0x00000004;  // 00000004 0x4 文書管理者権限      2進数：00000000000000000000000000000100
	public final static int LIMIT_ADMIN_N            = 0x00000008;  // 00000008 0x8 ネットワーク管理者権限  2進数：00000000000000000000000000001000
	public final static int LIMIT_AUTH_U             = 0x00000010;  // 00000010 0x10 ユーザー認証        2進数：00000000000000000000000000010000
	public final static int LIMIT_SUPER              = 0x00000020;  // 00000020 0x20 Superユーザー権限   2進数：00000000000000000000000000100000
	public final static int LIMIT_SERVICE            = 0x00000040;  // 00000040 0x40 Serviceユーザー権限 2進数：00000000000000000000000001000000
	public final static int LIMIT_C_SERVICE          = 0x00000080;  // 00000080 0x80 コンサルティングサービス用権限        2進数：00000000000000000000000010000000
	public final static int LIMIT_C_DESIGNER		 = 0x00000100;  // 00000100 0x100 コンシューマープロダクトデザインチーム用権限        2進数：00000000000000000000000100000000

	/**
	 * Number of low bits canMachineManage examines, bits 0 to 8, which covers exactly the nine
	 * LIMIT_* bits; any higher request bits are never checked.
	 */
	private final static int MANAGER_MAX = 9;

	public static final String ACC_PASS = "password";
	public static final String ACC_USER = "user_name";
	public static final String ACC_REQ_MOD_NAME = "req_mod_name";
	public static final String ACC_DRIVER_ENCRYPT = "driver_encryption";
	public static final String ACC_USER_CHARID = "char_code_id_user_name";
	public static final String ACC_PASS_CHARID = "char_code_id_password";
	public static final String ACC_RESULT = "result";


	// Bundle keys
	public static final String AUTH_APL_ALL  = "all";
	public static final String AUTH_APL_SYS  = "sys";

	/**
	 * Keys of int values in the state Bundle: hasPermission treats 0 as granted, and logging
	 * prints the sys, copy, scan, fax and printer values in binary.
	 */
	public static final String AUTH_LIMIT_FUNC_COPY = "limit_func_copy";
	public static final String AUTH_LIMIT_FUNC_SCAN = "limit_func_scan";
	public static final String AUTH_LIMIT_FUNC_FAX = "limit_func_fax";
	public static final String AUTH_LIMIT_FUNC_PRINTER = "limit_func_printer";
	public static final String AUTH_LIMIT_FUNC_BROWSER = "limit_func_browser";
	public static final String AUTH_LIMIT_FUNC_DOCBOX = "limit_func_docbox";
	public static final String AUTH_LIMIT_FUNC_SDK1 = "limit_func_sdk1";
	public static final String AUTH_LIMIT_FUNC_SDK2 = "limit_func_sdk2";
	public static final String AUTH_LIMIT_FUNC_SDK3 = "limit_func_sdk3";
	public static final String AUTH_LIMIT_FUNC_SDKJ = "limit_func_sdkj";
	public static final String AUTH_LIMIT_FUNC_SYS = "limit_func_sys";

	/**
	 * Keys inside each map of the SDKJ list: the product id must be a Long and the enable value an
	 * Integer, because hasPermission casts them to those types.
	 */
	public static final String AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID = "productid";
	public static final String AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE = "enable";


	/**
	 * hasPermission and logging never read this key; getEntryId reads it as a double.
	 */
	public static final String AUTH_TICKET_INFO_ENTRYID = "ticket_info_entryid";
	public static final String AUTH_TICKET_INFO_USER_ADDRESS = "user_address";
	public static final String AUTH_TICKET_INFO_EXIST = "ticket_info_exist";

	public static final String AUTH_APL_COPY = "copy";
	public static final String AUTH_APL_SCAN = "scan";
	public static final String AUTH_APL_FAX  = "fax";
	public static final String AUTH_APL_PRINTER = "printer";
	public static final String AUTH_APL_BROWSER = "browser";
	public static final String AUTH_APL_DOCBOX = "docbox";
	public static final String AUTH_APL_SDK1 = "sdk1";
	public static final String AUTH_APL_SDK2 = "sdk2";
	public static final String AUTH_APL_SDK3 = "sdk3";
	public static final String AUTH_APLI_SDKJ = "sdkj";

	/**
	 * Result of isAuthUser at the previous actUpdateCerInfo call, used to detect the moment an
	 * authenticated user logs in.
	 */
	private boolean mIsAuthUser = false;
	private volatile boolean mIsMovingSystemUpRistricted = false;

	//////////////////////////////////////////////
	// 変数
	//////////////////////////////////////////////

	private volatile Bundle mCerStateBundle = null;
	/**
	 * Both Bundles are replaced whole by the two notify methods and read without locking. Being
	 * volatile makes each replacement visible to other threads.
	 */
	private volatile Bundle mCerSettingBundle = null;

	// getInstance()
	private static CertificationStatus mInstance = new CertificationStatus();

	/**
	 * Bound to the main looper, so listener callbacks and the delayed restriction release always
	 * run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write lets a listener add or remove listeners while being notified; the running loop
	 * keeps iterating its snapshot.
	 */
	private CopyOnWriteArrayList<ICerEventListener> mListenerList = new CopyOnWriteArrayList<ICerEventListener>();

	//////////////////////////////////////////////
	// コンストラクタ
	//////////////////////////////////////////////
	private CertificationStatus() {

	}

	//////////////////////////////////////////////
	// インスタンス（getinstance()）
	//////////////////////////////////////////////
	public static CertificationStatus getInstance() {

		return mInstance;
	}

	/**
	 * setting/stateの値をロードしたかどうか
	 * @return trueはready, falseは値がnull
	 */
	public boolean isStatusReady() {
		if( mCerStateBundle != null && mCerSettingBundle != null ) {
			return true;
		}
		return false;
	}

	//////////////////////////////////////////////
	// 機能名称：setting/stateがロードされるまで待つ
	//////////////////////////////////////////////
	/**
	 * setting/stateがロードされるまで待つ
	 * @param timeout タイムアウト値(ms)
	 * @return true タイムアウト内に値がロードされたとき<br>false 値がnullでタイムアウトしたとき
	 */
	public boolean waitCerStatusReady(Context context, long timeout) {
		// Returns true at once if both Bundles are already loaded, and only then skips sending
		// requests. The timeout counts from after the two requests are sent.
		boolean ret = true;
		if( !isStatusReady() ) {
			// Authマネージャーへ状態要求を送信
			sendRequestCerSetting(context);
			sendRequestCerState(context);
			long time_start = System.currentTimeMillis();
			Log.i(TAG, "waitCerStatusReady: waiting....");

			// Polls every 50 ms, so the method can return up to about one sleep interval after the
			// timeout expires.
			while( !isStatusReady() ) {
				if( (System.currentTimeMillis() - time_start) > timeout ) {
					ret = false;
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt makes the result false but does not end the loop. The loop
					// keeps polling until the Bundles arrive or the time runs out, and still
					// returns false.
					ret = false;
				}
			}
			long time_end = System.currentTimeMillis();
			Log.i(TAG, "waitCerStatusReady end("+(time_end - time_start)+"msec) . ready?:"+ret);
		}
		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：権限チェックを行う
	// 機能実行に必要な権限があるかをチェックします
	//////////////////////////////////////////////
	/**
	 * 必要とする権限チェックを行う
	 * @param reqfunc 機能権限要求キー。CertificationStatus内の定数を使用すること。
	 * @return true 権限あり  false 権限なし
	 */
	public boolean hasPermission(String reqfunc, long productId) {

		logging();
		boolean ret = false;

		// The request strings are matched with contains, and the sys form is checked before the
		// SDKJ form. A sys request has the form "limit_func_sys,<binary>". For example,
		// "limit_func_sys,100" parses to 4 (LIMIT_ADMIN_D). A string with no comma part throws
		// ArrayIndexOutOfBoundsException, and a non-binary part throws NumberFormatException.
		if( reqfunc.contains(AUTH_LIMIT_FUNC_SYS)) {
			// 要求権限を分解して、数値化する（２進数）
			int reqmanager = Integer.parseInt(reqfunc.split(",")[1], 2);
			Log.i(TAG, "hasPermission reqmanager:" + Integer.toBinaryString(reqmanager));

			ret = canMachineManage(reqmanager);
		} else if (reqfunc.contains(AUTH_LIMIT_FUNC_SDKJ)) {
			Log.d(TAG, "input product id = " + productId);
            // Before the state has been received there is no list, and the default false is returned.
            ArrayList<HashMap<String, Object>> list = mCerStateBundle == null ? null : (ArrayList<HashMap<String, Object>>) mCerStateBundle.getSerializable(AUTH_LIMIT_FUNC_SDKJ);
            if (list != null) {
                Log.d(TAG, "get SDKJ list");
                // check every productId
            	for (HashMap<String, Object> sdkj : list) {
                    Long id = (Long) sdkj.get(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID);
                    Log.d(TAG, "sdkj: productID = " + id);
                    // Compares against the unboxed Long, so a map without a product id throws
                    // NullPointerException here. The first matching entry decides the result, and
                    // enable 0 means permitted.
                    if (productId == id) {
                        Integer enable = (Integer) sdkj.get(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE);
                        Log.d(TAG, "sdkj: enable = " + enable);
                        ret = (0 == enable);
                        return ret;
                    }
            	}
            	return false;
            }
	    } else if( mCerStateBundle != null ) {
			// 機能に対応したキー値をBundleから取り出し、0なら権限あり
			if( mCerStateBundle.getInt(reqfunc, -1) == 0 ) {
				ret = true;
			}
		}

		Log.i(TAG, "hasPermission reqfunc:"+reqfunc+" ret:"+ret);

		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：機械管理者権限チェックをする
	// 機能実行に必要な権限があるかをチェックします
	//////////////////////////////////////////////
	/**
	 * 必要とする権限チェックを行う
	 * @param req_manager 機能権限要求キー。CertificationStatus内の定数を使用すること。
	 * @return true 権限あり  false 権限なし
	 */
	public boolean canMachineManage(int req_manager) {

		boolean rlt = false;

		// Denies everything until both Bundles are loaded, and also while the user counts as a
		// guest.
		if( mCerStateBundle != null && mCerSettingBundle != null ) {

			int cer_state_val = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			int cer_setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);

			if( !isGuest() ) {
				int limit = 0;
				if( isAuthUser() ) {
					// 認証ユーザが取得した権限
					limit = cer_state_val & cer_setting_val; // 有効になっている「権限」のみ実際の権限
				} else {
					// The masked value stays below 0x180 unless both LIMIT_C_SERVICE and
					// LIMIT_C_DESIGNER are set in the state. In that case every other bit is
					// forced on. For example, state 0x80 gives limit 0xFFFFFEFF, so a request of
					// 0x01 passes and a request of 0x100 fails.
					if( (cer_state_val&(CertificationStatus.LIMIT_C_SERVICE|CertificationStatus.LIMIT_C_DESIGNER)) < (CertificationStatus.LIMIT_C_SERVICE|CertificationStatus.LIMIT_C_DESIGNER) ) {
						// レスキューモードの場合、一部の権限以外はダミーで有効にする(非認証動作の場合は、本来権限チェックの必要はない）
						limit = cer_state_val | ~(CertificationStatus.LIMIT_C_SERVICE|CertificationStatus.LIMIT_C_DESIGNER);
					} else {
						// 認証状態でも、保守ユーザーの場合は、そのまま
						limit = cer_state_val;
					}
				}

				// 要求権限のbit数だけループ
				for( int i=0; i<MANAGER_MAX; i++ ) {
					// ビットを調査する
					int cbit = 1<<i;

					// Ex)1.要求権限が0x1C　ユーザが有効にしている権限が0x01C -> OK
					//    3.要求権限が0x1C ユーザが有効にしている権限が0x0　-> NG
					//

					if( (cbit&req_manager) != 0 ) {
						// One requested bit missing from limit is enough to refuse. A request with
						// no bits in 0..8, such as 0x200, passes the loop and returns true.
						if( (limit&cbit)==0 ) {
							// 要求したがユーザが有効にしていない権限がある -> 保守できない
							return false;
						}
					}
				}

				return true;
			}

		}
		return rlt;
	}

	//////////////////////////////////////////////
	// 機能名称：機械管理者権限かどうかのチェック
	//　ゲストではなく、機械管理者権限を持っていれば真
	//////////////////////////////////////////////
	public boolean isMachineAdmin() {
		boolean ret = false;
		if( mCerSettingBundle != null && mCerStateBundle != null ) {
			int state_val = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			// Counts as machine admin when the LIMIT_ADMIN_M bit is cleared in the state, not when
			// it is set. isDocAdmin applies the same test to LIMIT_ADMIN_D.
			if( !isGuest() && !isFlagOn(state_val, LIMIT_ADMIN_M) ) {
				ret = true;
			}
		}
		return ret;
	}
	
	public boolean isMachinAdminSettingEnable() {
        // Before a setting has arrived the flag reads as off.
        int setting_val = mCerSettingBundle == null ? 0 : mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
        return isFlagOn(setting_val, LIMIT_ADMIN_M);
    }

	//////////////////////////////////////////////
	// 機能名称：文書管理者権限かどうかのチェック
	//　ゲストではなく、文書管理者権限を持っていれば真
	//////////////////////////////////////////////
	public boolean isDocAdmin() {
		boolean ret = false;
		if( mCerSettingBundle != null && mCerStateBundle != null ) {
			int state_val = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			if( !isGuest() && !isFlagOn(state_val, LIMIT_ADMIN_D) ) {
				ret = true;
			}
		}
		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：ゲスト状態かのチェック
	//　settingとstateが一致し、LIMIT_AUTH_UがONかつticket_info_existの値が0の時、ゲストと判断
	//　setting/stateが未取得の場合もtrueを返す
	//////////////////////////////////////////////
	public boolean isGuest() {
		// Defaults to true while either Bundle is missing. Once both are loaded it stays true only
		// if state equals setting, LIMIT_AUTH_U is on and ticket_info_exist is 0.
		boolean ret = true;
		if( mCerSettingBundle != null && mCerStateBundle != null ) {
			int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			int state_val = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			int ticket = mCerStateBundle.getInt(AUTH_TICKET_INFO_EXIST,0);

			if( setting_val != state_val ||
				!isFlagOn(setting_val, LIMIT_AUTH_U) ||
				ticket != 0 ) {
				ret = false;
			}
		}
		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：チケットあり状態かのチェック
	//　settingのLIMIT_AUTH_UがONでかつstateのLIMIT_AUTH_Uは OFFかつticket_info_existが0以外の時trueを返す
	//　setting/stateが未取得の場合もtrueを返す
	//////////////////////////////////////////////
	public boolean isAuthUser() {
		// Also true while either Bundle is missing. After loading it is true only when the setting
		// has LIMIT_AUTH_U on, the state has it off, and a nonzero ticket_info_exist is present.
		boolean ret = true;
		if( mCerSettingBundle != null && mCerStateBundle != null ) {
			int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			int state_val = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			int ticket = mCerStateBundle.getInt(AUTH_TICKET_INFO_EXIST,0);

			if( !isFlagOn(setting_val, LIMIT_AUTH_U) ||
				isFlagOn(state_val, LIMIT_AUTH_U) ||
				ticket == 0 ) {
				ret = false;
			}
		}
		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：認証機能使用可否
	// settingのLIMIT_AUTH_Uの値を参照する
	//////////////////////////////////////////////
	public boolean isAuthAvailable() {
		boolean ret = false;
		// Gives false until both Bundles are loaded, even though only the setting is read.
		if( mCerSettingBundle != null && mCerStateBundle != null ) {
			int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
			ret = isFlagOn(setting_val, LIMIT_AUTH_U);
		}
		return ret;
	}

	//////////////////////////////////////////////
	// 機能名称：bundle内のbit値判定
	// 予め作っているIntのbitとstateの値を比較し、bitのflagをチェックする。
	//////////////////////////////////////////////
	public boolean isFlagOn(int state, int flg) {
		return (state&flg)!=0?true:false;
	}

	/**
	 * Raises the restriction and posts its release 2000 ms later on the main looper. An
	 * actUpdateCerInfo call in between can clear it sooner.
	 */
	public void notifyReceiveAuthCerStateInfo(Context context){
		// Auth状態更新時に全体を一時規制し、2秒後に解除する
		setMovingSystemUpRistricted(true);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setMovingSystemUpRistricted(false);
			}
		}, 2000L);
	}

	//////////////////////////////////////////////
	// 機能名称：CER_STATEを受信した時の動作
	// 取得したbundleをメンバー変数に格納する。最終取得履歴にする
	//////////////////////////////////////////////
	public void notifyUpdateCerState(Context context, Bundle cer_state) {
		// A missing previous state or a different sys mask is logged as a login or logout. The new
		// Bundle is stored either way.
		if( mCerStateBundle == null || mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS) != cer_state.getInt(AUTH_LIMIT_FUNC_SYS) ) {
			Log.i(TAG, "notifyUpdateCerState Login/Logout occurred");
		}
		mCerStateBundle = cer_state;
		logging();
		actUpdateCerInfo();
		// Listeners are told only once both Bundles exist. An update that completes the pair
		// therefore produces the first notification.
		if( mCerStateBundle != null && mCerSettingBundle != null ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for( ICerEventListener listener : mListenerList ) {
						listener.notifyUpdateCerInfo();
					}
				}
			});
		}
	}

	//////////////////////////////////////////////
	// 機能名称：CER_SETTINGを受信した時の動作
	// 取得したbundleをメンバー変数に格納する。最終取得履歴にする
	//////////////////////////////////////////////
	public void notifyUpdateCerSetting(Context context, Bundle cer_setting) {

		mCerSettingBundle = cer_setting;
		logging();
		actUpdateCerInfo();

		if( mCerStateBundle != null && mCerSettingBundle != null ) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for( ICerEventListener listener : mListenerList ) {
						listener.notifyUpdateCerInfo();
					}
				}
			});
		}
	}


	public void logging() {
		if( mCerSettingBundle != null) {
			Log.i(TAG, "CER_SETTING: sys:" + Integer.toBinaryString(mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS)));
		}

		if( mCerStateBundle != null ) {
			// Keys that are absent read as 0 here, so they print as "0".
			Log.i(TAG, "CER_STATE  : sys:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS))
					+ " cpy:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_COPY))
					+ " scn:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SCAN))
					+ " fax:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_FAX))
					+ " prn:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_PRINTER))
					);
		}
	}

	public long getEntryId(){
		long entryId = -1;

		if(mCerStateBundle != null){
			// The entry id is read only when ticket_info_exist is positive; otherwise the result
			// stays -1. It is stored as a double and truncated by the cast, so 12345.0 becomes
			// 12345.
			if(mCerStateBundle.getInt(CertificationStatus.AUTH_TICKET_INFO_EXIST,0) > 0) {
				entryId = (long)mCerStateBundle.getDouble(AUTH_TICKET_INFO_ENTRYID, -1);
			}
		}
		return entryId;
	}

	//////////////////////////////////////////////
	// 機能名称：コールバック用I/F
	//////////////////////////////////////////////


	public interface ICerEventListener {
		// Auth情報更新イベントの通知を受け取る
		void notifyUpdateCerInfo();
	}

	//////////////////////////////////////////////
	// 機能名称：リスナー登録
	// リスナーにあるコールバック処理を呼び出すために登録する
	//////////////////////////////////////////////
	public void addListener(final ICerEventListener listener) {
		// A listener that is already registered is ignored and does not get a second immediate
		// notification.
		if( !mListenerList.contains(listener)) {
			Log.i(TAG, "addListener:"+listener.getClass().getSimpleName());
			mListenerList.add(listener);

			// 準備ができているかを伝える
			if( isStatusReady() ) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Statusが準備できている場合のみ、通知
						listener.notifyUpdateCerInfo();
					}
				});
			}
		}
	}

	//////////////////////////////////////////////
	// 機能名称：リスナー削除
	// 登録したリスナーを削除する
	//////////////////////////////////////////////
	public void removeListener(ICerEventListener listener) {
		Log.i(TAG, "removeListener:"+listener.getClass().getSimpleName());
		// Removing a listener that is not registered leaves the list unchanged.
		mListenerList.remove(listener);
	}

	//////////////////////////////////////////////
	// 機能名称：AuthInfoの変化
	// IsAuthUserの変化に応じて規制状態を更新する
	//////////////////////////////////////////////
	private synchronized void actUpdateCerInfo() {

		// Raises the restriction only when isAuthUser changes from false to true. Every other
		// outcome, including staying logged in, clears it. The previous value is remembered
		// afterwards.
		if( isStatusReady() ) {
			boolean isAuthUser = isAuthUser();
			if( !mIsAuthUser && isAuthUser ) {
				Log.i(TAG, "AuthUser has logged in");
				// Auth状態更新時に全体一時規制
				setMovingSystemUpRistricted(true);
			} else {
				// Movingは非Moving状態にする
				setMovingSystemUpRistricted(false);

			}
			mIsAuthUser = isAuthUser;
		}
	}

	synchronized public boolean isMovingSystemUpRistricted() {
		return mIsMovingSystemUpRistricted;
	}

	synchronized public void setMovingSystemUpRistricted(boolean isMovingSystemUpRistricted) {
		// When AutoLanguageChangeService.isUserCustomizeEnable() is false, the flag is forced to
		// false whatever value is requested.
		if ( AutoLanguageChangeService.isUserCustomizeEnable()) {
			Log.i( TAG, "setMovingSystemUpRistricted: " + mIsMovingSystemUpRistricted + " >>> " + isMovingSystemUpRistricted );
			mIsMovingSystemUpRistricted = isMovingSystemUpRistricted;
		} else {
			mIsMovingSystemUpRistricted = false;
		}
	}


	//////////////////////////////////////////////
	// 機能名称：CerState更新要求送信
	// 権限情報の更新をAuthManagerに要求する
	//////////////////////////////////////////////
	public void sendRequestCerState(Context context) {

		Intent sendintent = new Intent(CerStateReceiver.ACTION_CER_STATE_ASK);
		sendintent.putExtra("kind", AUTH_APL_ALL);

		// An ordered broadcast with a new CerStateReceiver as the result receiver and an empty
		// result Bundle. With no scheduler Handler, that receiver runs on the main thread.
		context.sendOrderedBroadcast(sendintent, null, new CerStateReceiver(), null, 0, null, new Bundle());
	}
	//////////////////////////////////////////////
	// 機能名称：CerSetting更新要求送信
	// 権限情報の更新をAuthManagerに要求する
	//////////////////////////////////////////////
	public void sendRequestCerSetting(Context context) {

		// Same request pattern as sendRequestCerState, for the setting action; both send "all" as
		// the kind extra.
		Intent sendintent = new Intent(CerStateReceiver.ACTION_CER_SETTING_ASK);
		sendintent.putExtra("kind", AUTH_APL_ALL);

		context.sendOrderedBroadcast(sendintent, null, new CerStateReceiver(), null, 0, null, new Bundle());
	}

}
