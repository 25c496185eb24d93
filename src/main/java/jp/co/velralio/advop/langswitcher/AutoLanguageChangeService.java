/*
 * Keeps the device language in step with who is signed in: each authenticated user's last locale
 * is stored through the personalization content provider, keyed by entry ID, and a shared common
 * language is kept in private preferences for guests and the logged-out state. Broadcasts reach
 * onStartCommand either directly or through the two static receivers, which re-send them to the
 * service by action. onStartCommand and updateCerInfo turn them into messages for a background
 * HandlerThread. That thread waits until two static enable flags are known, then saves or loads
 * languages and applies one through CatsClient.setLangCode; requestEnableUserCustomize and
 * mReceiver fill in those flags.
 */
package jp.co.velralio.advop.langswitcher;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.LangCodeResult;
import jp.co.velralio.advop.langswitcher.common.CerStateReceiver;
import jp.co.velralio.advop.langswitcher.common.CertificationStatus;
import jp.co.velralio.advop.langswitcher.common.Tag;

/**
 * A started service with no binding. All language decisions run one at a time, in arrival order,
 * on mSubThreadHandler.
 */
public class AutoLanguageChangeService extends Service {
    private static final String TAG = Tag.PREFIX + AutoLanguageChangeService.class.getSimpleName();

    public static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
    public static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";
    private static final String SET_ENABLE_USER_CUSTOMIZE = "jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE";
    private static final String REQUEST_ENABLE_USER_CUSTOMIZE = "jp.co.velralio.advop.langswitcher.REQUEST_ENABLE_USER_CUSTOMIZE";
    public static final String INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP = "INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP";
    /**
     * Key for the enable boolean. It is read from the ordered-broadcast result extras, from
     * NOTIFY_USER_CUSTOMIZE extras and from SET_ENABLE_USER_CUSTOMIZE command extras.
     */
    private static final String KEY_LANG_ENABLE = "ENABLE";
    /**
     * Used as both the SharedPreferences file name and the key inside it. An empty value means no
     * common language is stored, and onCreate then seeds it with the current locale.
     */
    private static final String COMMON_LANGUAGE = "COMMON_LANGUAGE";
    /**
     * Runs on the main thread. It is registered only for NOTIFY_USER_CUSTOMIZE; GET_USER_CUSTOMIZE
     * reaches it as the final result receiver of the ordered broadcast sent by
     * requestEnableUserCustomize.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GET_USER_CUSTOMIZE.equals(action)) {
                // getResultExtras(true) gives an empty Bundle when no receiver set one, so a
                // missing answer reads as false and settles the flag at DISABLE instead of leaving
                // it UNKNOWN.
                boolean enable = getResultExtras(true).getBoolean(KEY_LANG_ENABLE, false);
                Log.i(TAG, "onRcv GET_USER_CUSTOMIZE enable:" + enable);
                sIsUserCustomizeEnable = enable ? eUSER_CUSTOMIZE_ENABLE.ENABLE : eUSER_CUSTOMIZE_ENABLE.DISABLE;
            } else if (NOTIFY_USER_CUSTOMIZE.equals(action)) {
                Bundle bundle = intent.getExtras();
                // Without extras the flag is left as it was, so an UNKNOWN state stays UNKNOWN.
                if (bundle != null) {
                    boolean enable = bundle.getBoolean(KEY_LANG_ENABLE, false);
                    Log.i(TAG, "onRcv NOTIFY_USER_CUSTOMIZE enable:" + enable);
                    sIsUserCustomizeEnable = enable ? eUSER_CUSTOMIZE_ENABLE.ENABLE : eUSER_CUSTOMIZE_ENABLE.DISABLE;
                }
            }
        }
    };

    // Variables
    private CatsClient mCatsClient = new CatsClient();
    /**
     * Main-thread handler used only for the one-second delayed retries after a failed setLangCode,
     * so each retry re-enters updateCerInfo from the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mHandlerThread;
    private Handler mSubThreadHandler;
    /**
     * Three-state flag that stays UNKNOWN until an answer arrives; the sub-thread wait loop polls
     * on this state.
     */
    private enum eUSER_CUSTOMIZE_ENABLE {
    	UNKNOWN,
    	ENABLE,
    	DISABLE,
    }
    /**
     * Language-switch setting taken from SET_ENABLE_USER_CUSTOMIZE commands. It is kept apart from
     * the general customize flag, and both must be ENABLE for switching to run.
     */
    private enum eUSER_CUSTOMIZE_LANG_ENABLE {
    	UNKNOWN,
    	ENABLE,
    	DISABLE,
    }
    /**
     * Written on the main thread by mReceiver and onStartCommand, and read by the sub thread, the
     * polling thread and isUserCustomizeEnable. Being static, the values outlive a single service
     * instance within the process.
     */
    private static volatile eUSER_CUSTOMIZE_ENABLE sIsUserCustomizeEnable = eUSER_CUSTOMIZE_ENABLE.UNKNOWN;
    private static volatile eUSER_CUSTOMIZE_LANG_ENABLE sIsUserCustomizeLanguageEnable = eUSER_CUSTOMIZE_LANG_ENABLE.UNKNOWN;
    /**
     * Entry ID of the user whose language is tracked, or -1 for none. It is written on the sub
     * thread and also by the main-thread retry runnable, which resets it to -1.
     */
    private volatile long mCurrentUserEntryId = -1;
    /**
     * Time in milliseconds when INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP last arrived, with 0
     * meaning none is pending.
     */
    private long mLastTimeOfChangeLangFromAuth = 0;
    /**
     * A 120000 ms (120 s) window in which a first login keeps the current locale instead of
     * loading the stored one.
     */
    private static final long EFFECT_TIME_OF_CHANGE_LANG_FROM_AUTH = 120000;

    /**
     * Message codes for mSubThreadHandler. onStartCommand and updateCerInfo send the login, logout
     * and locale-changed codes.
     */
    private static final int MSG_LOGIN_CERSTATE = 0;
    private static final int MSG_LOGOUT_CERSTATE = 1;
    private static final int MSG_LOGIN_HASH_FIXED = 2;
    private static final int MSG_LOCALE_CHANGED = 3;

    private static final String ASK_CURRENT_USER_HASH = "jp.co.velralio.advop.personalization.ASK_CURRENT_USER_HASH";
    // return codes:
    private static final int ASK_CURRENT_USER_HASH_SUCCEEDED = 0;
    private static final int ASK_CURRENT_USER_HASH_FAILED_NOT_AUTHUSER = -1;  // not AuthUser
    private static final int ASK_CURRENT_USER_HASH_FAILED_INVALID_PARAM = -2; // Invalid parameter is send.
    private static final int ASK_CURRENT_USER_HASH_FAILED_BUSY = -3;          // busy
    private static final int ASK_CURRENT_USER_HASH_FAILED_INTERNAL_ERROR = -99; // internal error

    /**
     * Forwards only the broadcast's action to the service; extras are not copied.
     */
    public static class CompleteUserCustomizeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive:" + intent.getAction());
            Intent i = new Intent(context, AutoLanguageChangeService.class);
            i.setAction(intent.getAction());
            context.startService(i);
        }
    }

    /**
     * Forwards the action plus the ENABLE extra, which defaults to true when the sender left it
     * out; onStartCommand reads this extra for SET_ENABLE_USER_CUSTOMIZE.
     */
    public static class UserCustomizeLangReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive:" + intent.getAction());
            Intent i = new Intent(context, AutoLanguageChangeService.class);
            i.setAction(intent.getAction());
            i.putExtra(AutoLanguageChangeService.KEY_LANG_ENABLE, intent.getBooleanExtra(AutoLanguageChangeService.KEY_LANG_ENABLE, true));
            context.startService(i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs as a foreground service under notification ID 1, using an empty Notification.
        startForeground(1, new Notification());
        mHandlerThread = new HandlerThread("sub_alcs");
        mHandlerThread.start();
        // Content-provider I/O, the sleep loops and setLangCode calls all run on this sub_alcs
        // thread, so they never block the main thread.
        mSubThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int msgId = msg.what;
                Log.i(TAG, "handleMessage msg:" + msg.what + " entryId:" + mCurrentUserEntryId);
                // Wait until both customize states are known
                while (sIsUserCustomizeEnable == eUSER_CUSTOMIZE_ENABLE.UNKNOWN || sIsUserCustomizeLanguageEnable == eUSER_CUSTOMIZE_LANG_ENABLE.UNKNOWN) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                        Log.w(TAG, "handleMessage InterruptedException");
                        // An interrupt ends the wait early. Any flag still UNKNOWN then counts as
                        // not ENABLE, so the message is handled as if customization were off.
                        break;
                    }
                }
                Log.i(TAG, "UserCustomizeStatus UserCustomize : " + sIsUserCustomizeEnable + "  UserCustomizeLanguage : " + sIsUserCustomizeLanguageEnable);
                // The language follows the user only when both flags are ENABLE. UNKNOWN or
                // DISABLE on either side leads to the common-language path.
                boolean isUserCustomizeEnable = (sIsUserCustomizeEnable == eUSER_CUSTOMIZE_ENABLE.ENABLE && sIsUserCustomizeLanguageEnable == eUSER_CUSTOMIZE_LANG_ENABLE.ENABLE);

                // The Locale.toString form, such as en_US, is what gets stored and compared
                // against the saved user and common languages.
                String curLang = Locale.getDefault().toString();
                SharedPreferences pref = getSharedPreferences(COMMON_LANGUAGE, Context.MODE_PRIVATE);
                String commonLang = pref.getString(COMMON_LANGUAGE, "");
                // Entry ID read at handling time. Comparing it with mCurrentUserEntryId tells a
                // first login apart from a switch between users.
                long curEntryId = CertificationStatus.getInstance().getEntryId();
                if (msgId == MSG_LOGIN_CERSTATE) {
                    if (isUserCustomizeEnable) {
                        // First login since the last logout or since the service started.
                        if (mCurrentUserEntryId == -1) {
                            mCurrentUserEntryId = curEntryId;
                            long cur_time = System.currentTimeMillis();
                            // Example: the other app's intent arrives at t=1000000 and the login
                            // is handled at t=1030000; 30000 < 120000, so the language just set is
                            // kept and stored for this user. With the initial value 0 the
                            // difference is the whole clock time, so the stored language is loaded
                            // instead.
                            if (cur_time - mLastTimeOfChangeLangFromAuth < EFFECT_TIME_OF_CHANGE_LANG_FROM_AUTH) {
                                // Save current lang as USERLANG
                                boolean result = saveLanguage(mCurrentUserEntryId, curLang);
                                // Resetting to 0 makes the window cover a single login only.
                                mLastTimeOfChangeLangFromAuth = 0;
                                Log.i(TAG, "MSG_LOGIN_CERSTATE login < 120sec. savedLang changed ANY >>> " + curLang + " result:" + result);
                            } else {
                                StringBuffer lang_buf = new StringBuffer();
                                // If the provider read fails, nothing changes for this login. An
                                // empty read means a user with no stored language, who gets the
                                // current locale saved.
                                if (loadLanguage(mCurrentUserEntryId, lang_buf)) {
                                    String lang = new String(lang_buf);
                                    // USER_LANG (data / no data) depends
                                    if (lang != null && !lang.isEmpty()) {
                                        Log.i(TAG, "MSG_LOGIN_CERSTATE exec LangChange " + curLang + " >>> " + lang);
                                        boolean set = execCatsRequest(lang);
                                        // On failure the user is forgotten and updateCerInfo runs
                                        // again after one second. That sends MSG_LOGIN_CERSTATE
                                        // again while the status is still an auth user, which
                                        // repeats this first-login path.
                                        if (!set) {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mCurrentUserEntryId = -1;
                                                    updateCerInfo();
                                                }
                                            }, 1000);
                                        }
                                    } else {
                                        // Save current lang as USERLANG
                                        boolean result = saveLanguage(mCurrentUserEntryId, curLang);
                                        Log.i(TAG, "MSG_LOGIN_CERSTATE savedLang changed NO_DATA >>> " + curLang + " result:" + result);
                                    }
                                }
                            }
                        } else if (mCurrentUserEntryId != curEntryId) {                            // User changed.
                            Log.i(TAG, "MSG_LOGIN_CERSTATE userChanged. old:" + mCurrentUserEntryId + " new:" + curEntryId);
                            boolean saved = saveLanguage(mCurrentUserEntryId, curLang);
                            Log.i(TAG, "MSG_LOGIN_CERSTATE save oldUserLang ANY >>> " + curLang + " result:" + saved);

                            mCurrentUserEntryId = curEntryId;

                            StringBuffer lang_buf = new StringBuffer();
                            if (loadLanguage(mCurrentUserEntryId, lang_buf)) {
                                String lang = new String(lang_buf);
                                if (lang != null && !lang.isEmpty()) {
                                    Log.i(TAG, "MSG_LOGIN_CERSTATE exec LangChange " + curLang + " >>> " + lang);
                                    execCatsRequest(lang);
                                } else if (!commonLang.isEmpty() && !commonLang.equals(curLang)){
                                    Log.i(TAG, "MSG_LOGIN_CERSTATE exec Load CommonLang " + curLang + " >>> " + commonLang);
                                    execCatsRequest(commonLang);
                                }
                            } else if (!commonLang.isEmpty() && !commonLang.equals(curLang)){
                                Log.i(TAG, "MSG_LOGIN_CERSTATE exec Load CommonLang2 " + curLang + " >>> " + commonLang);
                                execCatsRequest(commonLang);
                            }
                        }
                    } else {
                        // User Customize Disabled
                        mCurrentUserEntryId = curEntryId;
                    }
                    // Cleared after every login message, whichever branch ran.
                    CertificationStatus.getInstance().setMovingSystemUpRistricted(false);
                } else if (msgId == MSG_LOGOUT_CERSTATE) {
                    // The leaving user's locale is saved only if a user was tracked and switching
                    // is on. The ID is cleared either way.
                    if (mCurrentUserEntryId != -1 && isUserCustomizeEnable) {
                        boolean saved = saveLanguage(mCurrentUserEntryId, curLang);
                        Log.i(TAG, "MSG_LOGOUT_CERSTATE saveLanguage userId:" + mCurrentUserEntryId + " lang:" + curLang + " result:" + saved);
                    }
                    mCurrentUserEntryId = -1;
                    // Example: with common ja_JP and current en_US after a user session, the
                    // device switches back to ja_JP. When the two already match, no request is
                    // sent.
                    if (!commonLang.isEmpty() && !commonLang.equals(curLang)) {
                        boolean set = execCatsRequest(commonLang);
                        if (!set) {
                            // Retries after one second through updateCerInfo, which sends
                            // MSG_LOGOUT_CERSTATE again only if the status still reports a guest.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateCerInfo();
                                }
                            }, 1000);
                        }
                    }
                } else if (msgId == MSG_LOCALE_CHANGED) {
                    // A locale change during a tracked, enabled session belongs to that user.
                    // Otherwise it becomes the new common language.
                    if (isUserCustomizeEnable && mCurrentUserEntryId != -1 ) {
                        // Save current lang as USERLANG
                        boolean result = saveLanguage(mCurrentUserEntryId, curLang);
                        Log.i(TAG, "MSG_LOCALE_CHANGED saveLanguage userId:" + mCurrentUserEntryId + " lang:" + curLang + " result:" + result);
                    } else {
                        if ( ! curLang.equals(commonLang) ) {
                            // commit() writes synchronously, and later messages read the updated
                            // value from the same preferences.
                            pref.edit().putString(COMMON_LANGUAGE, curLang).commit();
                        }
                    }
                }
            }

            // Maps the locale string to a code with LangConvertTable.getGWCodeByLangCode and sends
            // it through CatsClient.setLangCode. Returns true only when the result code is 1; a
            // null or empty lang or an IOException gives false. The current locale here is read
            // only for the log line.
            private boolean execCatsRequest(String lang) {
                boolean result = true;
                String curLang = Locale.getDefault().toString();
                if (lang != null && !lang.isEmpty()) {
                    int langCode = LangConvertTable.getGWCodeByLangCode(lang);
                    try {
                        LangCodeResult setLangCodeResult = mCatsClient.setLangCode(langCode);
                        Log.i(TAG, "execCatsRequest curLang:" + curLang + " setLangCode(" + lang + ":" + langCode + ") result : " + setLangCodeResult.getResult());
                        if (setLangCodeResult.getResult() != 1) {
                            result = false;
                        }
                    } catch (IOException e) {
                        Log.d(TAG,"execCatsRequest : e" + e);
                        result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
        };
        // Seeds the common language with the current locale on first run, so the logout and
        // fallback branches have a value to compare against.
        SharedPreferences pref = getSharedPreferences(COMMON_LANGUAGE, Context.MODE_PRIVATE);
        String common = pref.getString(COMMON_LANGUAGE, "");
        if (common.isEmpty()) {
            String cur_lang = Locale.getDefault().toString();
            pref.edit().putString(COMMON_LANGUAGE, cur_lang).commit();
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY_USER_CUSTOMIZE);
        registerReceiver(mReceiver, filter);
        // Starts the background polling that fills in the two flags the sub thread waits for.
        requestEnableUserCustomize();
    }

    /**
     * Reads the user's stored language from the personalization provider into lang_buf, decoded
     * with the platform default charset. Returns false on any failure. On an IllegalStateException
     * whose message is BUSY, it sleeps 500 ms and calls itself again, with no cap on retries.
     * lang_buf is appended to only after the whole stream has been read.
     */
    private boolean loadLanguage(long entryId, StringBuffer lang_buf) {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        try {
            input = new BufferedInputStream(getContentResolver().openInputStream(
                    Uri.parse("content://jp.co.velralio.advop.personalization.provider/language?entryId=" + entryId + "&encryption=false&location=emmc")));
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size;

            // read returns -1 at end of stream, which ends the loop.
            while((size=input.read(buffer))>0) {
                output.write(buffer,0,size);
            }
            lang_buf.append(new String(output.toByteArray()));
        } catch (IllegalStateException e) {
            if ("BUSY".equals(e.getMessage())) {
                try{
                    Thread.sleep(500);
                } catch(InterruptedException ie) {
                    e.printStackTrace();
                    return false;
                }
                // The retry runs inside this catch, before the finally block closes this attempt's
                // streams.
                return loadLanguage(entryId, lang_buf);
            } else {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if ( input != null ) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( output != null ) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Writes the default-charset bytes of lang to the provider entry for entryId. It uses the same
     * BUSY retry and false-on-failure rules as loadLanguage.
     */
    private boolean saveLanguage(long entryId, String lang) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(new ByteArrayInputStream(lang.getBytes()));
            // A string shorter than the buffer stays buffered until close in the finally block
            // flushes it to the provider stream.
            output = new BufferedOutputStream(getContentResolver().openOutputStream(
                    Uri.parse("content://jp.co.velralio.advop.personalization.provider/language?entryId=" + entryId + "&encryption=false&location=emmc")));
            byte[] buffer = new byte[1024];
            int size;
            while((size=input.read(buffer))>0) {
                output.write(buffer,0,size);
            }
        } catch (IllegalStateException e) {
            if ("BUSY".equals(e.getMessage())) {
                try{
                    Thread.sleep(500);
                } catch(InterruptedException ie) {
                    e.printStackTrace();
                    return false;
                }
                return saveLanguage(entryId, lang);
            } else {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if ( input != null ) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( output != null ) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // quitSafely lets messages that are already due finish, then stops the sub_alcs looper.
        mHandlerThread.quitSafely();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (SET_ENABLE_USER_CUSTOMIZE.equals(action)) {
            // A missing extra counts as enabled, matching the default in
            // UserCustomizeLangReceiver.
            boolean enable = intent.getBooleanExtra(KEY_LANG_ENABLE, true);
            if (enable) {
                // Change Language automatically
                sIsUserCustomizeLanguageEnable = eUSER_CUSTOMIZE_LANG_ENABLE.ENABLE;
            } else {
                // Not Change Language automatically
                sIsUserCustomizeLanguageEnable = eUSER_CUSTOMIZE_LANG_ENABLE.DISABLE;
            }
        }
        Log.i(TAG, "onStartCommand: mIsUserCustomizeEnable=" + sIsUserCustomizeEnable
                + " mIsUserCustomizeLanguageEnable=" + sIsUserCustomizeLanguageEnable
                + " action:" + action);
        // Each branch below only routes: the state checks happen in updateCerInfo and the language
        // work on the sub thread.
        if ("com.android.launcher.action.COMPLETE_USER_CUSTOMIZE".equals(action)) {
            // Check Cer Info
            updateCerInfo();
        } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
            mSubThreadHandler.sendEmptyMessage(MSG_LOCALE_CHANGED);
        }  else if (CerStateReceiver.ACTION_CER_STATE.equals(action) || CerStateReceiver.ACTION_CER_STATE_ASK.equals(action) ||
                CerStateReceiver.ACTION_CER_SETTING.equals(action) || CerStateReceiver.ACTION_CER_SETTING_ASK.equals(action)) {
            // Check Cer Info
            if (((WidgetLanguageApplication)getApplicationContext()).isAppOfflineAsked()) {
                updateCerInfo();
            } else {
                // When isAppOfflineAsked reports false, no language work runs and only the
                // restriction flag is cleared.
                CertificationStatus.getInstance().setMovingSystemUpRistricted(false);
            }
        } else if (WidgetLanguageApplication.APPLI_OFFLINE_ASK.equals(action)) {
            // This action is acted on only for an authenticated user; for anyone else it is
            // ignored.
            if (CertificationStatus.getInstance().isAuthUser()) {
                if (((WidgetLanguageApplication) getApplicationContext()).isAppOfflineAsked()) {
                    updateCerInfo();
                } else {
                    CertificationStatus.getInstance().setMovingSystemUpRistricted(false);
                }
            }
        } else if (action.equals(INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP)) {
            Log.i(TAG, "onStartCommand Language will be changed by OtherApplication");
            // Opens the 120 s window that the next first login checks.
            mLastTimeOfChangeLangFromAuth = System.currentTimeMillis();
        }
        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * Turns the certification state into a message: an auth user gives login, and a guest gives
     * logout plus an immediate unlock. In any other ready and available state, nothing is sent.
     * When the status is not ready or auth is unavailable, it unlocks at once and, if not ready,
     * asks CertificationStatus to send the setting request.
     */
    private void updateCerInfo() {
        if (CertificationStatus.getInstance().isStatusReady() && CertificationStatus.getInstance().isAuthAvailable()) {
            if (CertificationStatus.getInstance().isAuthUser()) {
                mSubThreadHandler.sendEmptyMessage(MSG_LOGIN_CERSTATE);
            } else if (CertificationStatus.getInstance().isGuest()) {
                mSubThreadHandler.sendEmptyMessage(MSG_LOGOUT_CERSTATE);
                CertificationStatus.getInstance().setMovingSystemUpRistricted(false);
            }
        } else {
            // Unlock
            CertificationStatus.getInstance().setMovingSystemUpRistricted(false);
            if (!CertificationStatus.getInstance().isStatusReady()) {
                CertificationStatus.getInstance().sendRequestCerSetting(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the receivers start the service with startService.
        return null;
    }

    /**
     * On a new thread, sends GET_USER_CUSTOMIZE once as an ordered broadcast with mReceiver as the
     * final receiver. It then broadcasts REQUEST_ENABLE_USER_CUSTOMIZE every second until a
     * SET_ENABLE_USER_CUSTOMIZE command sets the language flag. The do-while sends at least one
     * request even if the flag is already known.
     */
    private void requestEnableUserCustomize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "requestEnableUserCustomize START");
                Intent sendintent = new Intent(GET_USER_CUSTOMIZE);
                // Starts with result code 0 and an empty Bundle; mReceiver reads whatever
                // receivers put under ENABLE in that Bundle.
                sendOrderedBroadcast(sendintent, null, mReceiver, null, 0, null, new Bundle());
                do {
                    Intent intent = new Intent(REQUEST_ENABLE_USER_CUSTOMIZE);
                    sendBroadcast(intent);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                        // ignored
                   }
                } while (sIsUserCustomizeLanguageEnable == eUSER_CUSTOMIZE_LANG_ENABLE.UNKNOWN);
                Log.i(TAG, "requestEnableUserCustomize END. mIsUserCustomizeLanguageEnable:" + sIsUserCustomizeLanguageEnable);
            }
       }).start();
    }
    /**
     * The same combined test the sub thread uses; it is false while either flag is still UNKNOWN.
     */
    public static boolean isUserCustomizeEnable() { return (sIsUserCustomizeEnable == eUSER_CUSTOMIZE_ENABLE.ENABLE && sIsUserCustomizeLanguageEnable == eUSER_CUSTOMIZE_LANG_ENABLE.ENABLE); }
}
