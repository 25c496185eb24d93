/*
 * Turns calls from the rest of the app into requests on one device service reached through
 * FlairClient, with every resource addressed as a path under PATH. Reading methods fetch a
 * resource, let Gson parse the JSON reply as a map from one top-level key to a resource class, and
 * return the value under that key. Writing methods put string parameters in a map and send it with
 * PUT, and some parse a reply the same way. Each instance owns one FlairClient, fixed at
 * construction. The constructors that take no host pick it through a static flag computed once
 * from the Java runtime name.
 */
package jp.co.velralio.advop.cats;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.cats.resources.AppStats;
import jp.co.velralio.advop.cats.resources.AppliOfflineExecute;
import jp.co.velralio.advop.cats.resources.AuthUserInfo;
import jp.co.velralio.advop.cats.resources.ChallengeResponse;
import jp.co.velralio.advop.cats.resources.CheckSumResult;
import jp.co.velralio.advop.cats.resources.DisplayAppResult;
import jp.co.velralio.advop.cats.resources.Lang;
import jp.co.velralio.advop.cats.resources.LangCodeResult;
import jp.co.velralio.advop.cats.resources.LogWriteResult;
import jp.co.velralio.advop.cats.resources.LuiMachineInfo;
import jp.co.velralio.advop.cats.resources.MachineInfo;
import jp.co.velralio.advop.cats.resources.MailParam;
import jp.co.velralio.advop.cats.resources.MailSendInfo;
import jp.co.velralio.advop.cats.resources.NatSettingResult;
import jp.co.velralio.advop.cats.resources.Notification;
import jp.co.velralio.advop.cats.resources.Paper;
import jp.co.velralio.advop.cats.resources.Resend;
import jp.co.velralio.advop.cats.resources.ScanParam;
import jp.co.velralio.advop.cats.resources.ScanSendInfo;
import jp.co.velralio.advop.cats.resources.Supply;
import jp.co.velralio.advop.cats.resources.Sysconfig;
import jp.co.velralio.advop.cats.resources.Sysparam;
import jp.co.velralio.advop.cats.resources.WeeklyClearResult;
import jp.co.velralio.advop.cats.resources.command.AppliOfflineAns;
import jp.co.velralio.advop.cats.resources.command.IntShiftAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeAns;
import jp.co.velralio.advop.cats.resources.command.PowerModeResultAns;
import jp.co.velralio.advop.cats.resources.command.SuppressAns;
import jp.co.velralio.advop.flairclient.FlairClient;
import jp.co.velralio.advop.flairclient.event.Response;
import jp.co.velralio.advop.flairclient.utils.Log;

/**
 * Holds no state besides its FlairClient and the shared debug flag, so one instance can serve many
 * calls; every request method passes IOException from the transport up to the caller.
 */
public class CatsClient {

	/** resource uri */
	static final String PATH = "/service/systeminfo";
	/**
	 * Full event path, "/service/systeminfo/notification"; unlike the RESOURCE_ names it already
	 * includes PATH.
	 */
	static final String PATH_EVENT = PATH + "/notification";

	/**
	 * RESOURCE_ names are relative: getResource, sendData and the set methods join them as PATH +
	 * "/" + name, so they must not start with a slash; RESOURCE_AUTH_LOGIN becomes
	 * "/service/systeminfo/auth/setcercond".
	 */
	static final String RESOURCE_AUTH_LOGIN = "auth/setcercond";
	static final String RESOURCE_AUTH_LOGOUT = "auth/breakcercond";
	static final String RESOURCE_AUTH_OPTION_SKB = "auth/inputOptionSkb";
	static final String RESOURCE_AUTH_INPUT_PASS = "auth/inputpassword";
	static final String RESOURCE_AUTH_INPUTPIN = "auth/inputpin";
	/**
	 * Several methods below share this resource and differ only in the key_event number they send:
	 * 1, 2, 4, 5 or 6.
	 */
	static final String RESOURCE_AUTH_TOUCHKEY_EVENT = "auth/tachkeyevent";
	static final String RESOURCE_AUTH_ANSWER_CERCOND = "auth/breakcercondans";
	static final String RESOURCE_AUTH_INPUT_PASS_CANCEL = "auth/inputpasscancel";
	static final String RESOURCE_AUTH_DISP_CHEETAH_SCREEN = "auth/dispCheetahScreen";
	static final String RESOURCE_NOTIFICATION = "notification";
	static final String RESOURCE_SYSPARAM = "system/sysparam";
	static final String RESOURCE_SYSCONFIG = "system/sysconfig";
	static final String RESOURCE_MACHINEINFO = "spparam/machine_info";





	static final String RESOURCE_SHORTCUT_LIST = "system/shortcutlist";
	static final String RESOURCE_APLISTAT = "system/apli_stat";
	static final String RESOURCE_APLI_DO_OFFLINE = "system/do_apl_offline";
	static final String RESOURCE_SET_LANGCODE = "system/set_langcode";
	static final String RESOURCE_AUTH_USR_INFO = "system/auth_usrinfo";
	static final String RESOURCE_WEEKLYTIMER_RELEASE = "system/weeklytimer_coderelease_req";
	static final String RESOURCE_LANG = "systemlang";
	static final String RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE = "integritycheck/challenge_response";
	static final String RESOURCE_INTEGRITY_CHECK_SIGNATURE = "integritycheck/signature";
	static final String RESOURCE_INTEGRITY_CHECK_CHECK_SUM = "integritycheck/check_sum";
	static final String RESOURCE_POWER_MODE_ANS = "system/power_mode_ans";
	static final String RESOURCE_POWER_MODE_RESULT_ANS = "system/power_mode_result_ans";
	static final String RESOURCE_LOG_TRACE_WRITE_LOG = "log/write_log";
	/** RESOURCE_LUI_MACHINE_INFO をリソースに追加する。*/
	static final String RESOURCE_LUI_MACHINE_INFO = "system/lui_machine_info";
	/** RESOURCE_LUI_MACHINE_FILE をリソースに追加する。*/
	static final String RESOURCE_LUI_MACHINE_FILE = "system/lui_machine_file";
	static final String RESOURCE_PAPER = "paper";
	static final String RESOURCE_SCAN_SEND = "scanparam/sendinfo";
	static final String RESOURCE_MAIL_SEND = "mailparam/sendinfo";
	static final String RESOURCE_SUPPLY = "supply";
	static final String RESOURCE_NAT_SETTING = "spparam/nat_setting";
	static final String RESOURCE_SUPPRESS_ANS = "system/suppress_ans";
	static final String RESOURCE_ECO_INFO = "system/eco_screen_info";

	/** Resource appli_offline_ansを追加する。*/
	static final String RESOURCE_APPLI_OFFLINE_ANS = "system/appli_offline_ans";
	/** Resource int_shift_ansを追加する。*/
	static final String RESOURCE_INT_SHIFT_ANS = "system/int_shift_ans";

	/** Resource displayappを追加する。*/
	static final String RESOURCE_DISLAY_APP = "system/displayapp";
	static final String RESOURCE_VALIDATE_PRIORITY_APPLI = "system/validate_priority_appli";

	/** CATSで使用する値のID */
	static final String RESOURCE_APLIID = "?apli_id=0";

	/** 接続タイムアウト デフォルトを保持。 */
	private static final int CONNECT_TIMEOUT = 1000;
	/** 読み取りタイムアウト デフォルトを保持。 */
	private static final int READ_TIMEOUT = 3000;

	/**
	 * コンストラクタ。
	 * 接続先をデフォルトホスト、ポートに18305、接続タイムアウトに1000、読み取りタイムアウトに3000を指定。
	 */
	public CatsClient() {
		// Delegates to the two-timeout constructor, so host and port come from getDefaultHost and
		// getDefaultPort; both timeouts are in milliseconds as passed to FlairClient.
		this(CONNECT_TIMEOUT,READ_TIMEOUT);
	}

	/**
	 * コンストラクタ。
	 * 接続先をデフォルトホスト、ポートに18305、接続タイムアウトに1000、読み取りタイムアウトに指定したパラメータを使用。
	 * @param readTimeoutMsec 読み取りタイムアウト
	 */
	public CatsClient(int readTimeoutMsec){
		// Only the read timeout is caller-chosen; for example, new CatsClient(5000) connects with
		// 1000 ms and reads with 5000 ms.
		this(CONNECT_TIMEOUT,readTimeoutMsec);
	}

	/**
	 * コンストラクタ。
	 * 接続先をデフォルトホスト、ポートに18305、接続タイムアウトに指定したパラメータを使用、読み取りタイムアウトに指定したパラメータを使用する。
	 * @param connectTimeoutMsec 接続タイムアウト
	 * @param readTimeoutMsec 読み取りタイムアウト
	 */
	public CatsClient(int connectTimeoutMsec, int readTimeoutMsec){
		super();
		// The host is resolved once here, so a client built while isDebugMode is true keeps the
		// loopback host for its whole lifetime.
		mFlairClient = new FlairClient(getDefaultHost(), getDefaultPort(),connectTimeoutMsec, readTimeoutMsec);
	}

	/**
	 * コンストラクタ
	 * 接続先をhost、ポートをportに指定、接続タイムアウトにconnectTimeoutMsecを、読み取りタイムアウトにreadTimeoutMsecを指定。
	 * @param host 接続先
	 * @param port ポート番号
	 * @param connectTimeoutMsec 接続タイムアウト
	 * @param readTimeoutMsec 読み取りタイムアウト
	 */
	public CatsClient(String host, int port, int connectTimeoutMsec, int readTimeoutMsec) {
		super();
		// Bypasses the default host and port entirely, so the debug-mode check is never consulted
		// for this instance.
		mFlairClient = new FlairClient(host, port, connectTimeoutMsec, readTimeoutMsec);
	}




	/**
	 * Chooses the loopback host when isDebugMode reports a non-Android runtime, and a fixed
	 * gateway host name otherwise.
	 */
	static final String getDefaultHost() {
		return isDebugMode() ? "127.0.0.1" : "gw.machine.address";
	}

	/**
	 * Fixed port used by every constructor except the one taking an explicit port.
	 */
	static final int getDefaultPort() {
		return 18305;
	}

	/**
	 * resource名(最初の/は不要）を指定して、リソース取得のgetリクエストを実行する。<br>
	 * resource_nameは{@value jp.co.velralio.advop.cats.CatsClient#RESOURCE_APLISTAT}等
	 * を指定すること。
	 * @param resourceName リソース名
	 * @return リソースに対応するJSON文字列
	 * @throws IOException
	 */
	private String getResource(String resourceName ) throws IOException {
		// For example, "system/sysparam" becomes "/service/systeminfo/system/sysparam"; a leading
		// slash in resourceName would give a double slash.
		final String resourceUri = PATH + "/" + resourceName;
		return mFlairClient.getResource(resourceUri);
	}

	/**
	 * Android Runtime 以外で動作している場合をデバッグモードとみなす。
	 */
	private static final boolean isDebugMode() {
		// Null means not yet computed; the Boolean caches the result so the system property is
		// read only on the first call.
		if (CatsClient.sIsDebugMode == null) {
			boolean isDebugMode = false;

			Object runtimeName = System.getProperties().get("java.runtime.name");
			// Only an exact "Android Runtime" value counts as the device; a missing property
			// (null) also selects debug mode.
			if (!("Android Runtime".equals(runtimeName))) {
				isDebugMode = true;
			}
			CatsClient.sIsDebugMode = isDebugMode;
		}
		return CatsClient.sIsDebugMode;
	}

	/**
	 *
	 * 引数で指定されたデータを送信する。<br>
	 * 主に、ログデータ送信を行う時に使用する。
	 * @param resourceName リソース名
	 * @param data データリスト
	 * @return
	 * @throws IOException 入出力例外
	 */
	private String sendData(String resourceName, String data) throws IOException {
		// Sends the string as the raw PUT body rather than as named parameters, unlike
		// setResourcesId.
		final String resourceUri = PATH + "/" + resourceName;
		return mFlairClient.sendData(resourceUri,"PUT",data);
	}

	/**
	 * 指定したリソースに id パラメータを PUT で送信する。
	 * @param resourceName リソース名
	 * @param id ID
	 * @throws IOException 入出力例外
	 */
	private void setResourceId(String resourceName, String id) throws IOException {
		final String resourceUri = PATH + "/" + resourceName;
		// Sends a single parameter named "id" with PUT and ignores any reply.
		mFlairClient.sendParam(resourceUri, "PUT", "id", id);
	}
	/**
	 * 指定したリソースにパラメータ群を PUT で送信し、応答のJSON文字列を返す。
	 */
	private String setResourcesId(String resourceName,Map<String,String> data ) throws IOException {
		final String resourceUri = PATH + "/" + resourceName;
		// Every write method in this class goes through here with PUT and gets back the reply
		// text, for the callers that parse it.
		return mFlairClient.sendParams(resourceUri,"PUT",data);
	}

	/**
	 * Reads the same resource as getLang but expects "lang" to hold an array and returns its first
	 * element. An empty array throws ArrayIndexOutOfBoundsException and a missing key throws
	 * NullPointerException.
	 */
	public Lang _getLang()throws IOException{
		String resId = RESOURCE_LANG;
		final String lang = getResource(resId);
		Type type = new TypeToken<Map<String, Lang[]>>(){}.getType();
		Map<String, Lang[]> langMap=
				new Gson().fromJson(lang, type);

	   Lang[] arr = langMap.get("lang");
	   return arr[0];

}



    /**
     * Gestion Resource 4 la Authentification Utilisateur "ID/PASS"
     * @param userID
     * @param password
     * @throws IOException
     */
    public void requestLogin(String userID,String password) throws IOException {
    	// Credentials go out as the userid and password parameters; the reply is discarded, so
    	// this method reports nothing about whether login succeeded.
    	Map<String,String> params = new HashMap<String,String>();
    	params.put("userid",userID);
    	params.put("password",password);

    	setResourcesId(RESOURCE_AUTH_LOGIN,params);
    }

	/**
	 * nat_setting resourceを取得する。
	 * @param nat_ID nat_settingに設定する値
	 * @return NatSettingResultインスタンス
	 * @throws IOException
	 */
	public NatSettingResult doNatSetting(int nat_ID) throws IOException {
		// The number travels as decimal text, so 3 becomes "nat"="3"; it is also printed to
		// standard output.
		String natID = Integer.toString(nat_ID);
		System.out.println("NatSetting: "+natID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("nat", natID);
		String info = setResourcesId(RESOURCE_NAT_SETTING, params);

		Type type = new TypeToken<Map<String, NatSettingResult>>() {} .getType();
		Map<String, NatSettingResult> map = new Gson().fromJson(info, type);
		// The reply is read as {"nat_setting": {...}}; any other top-level key makes this return
		// null.
		NatSettingResult natSettingResult = map.get("nat_setting");
		return natSettingResult;
	}

	/**
	 * 現在の言語コードを取得する。<br>
	 * {@value jp.co.velralio.advop.cats.CatsClient#RESOURCE_LANG }を用いて、デバイスの言語コードを取得する。
	 *
	 * @return Lang デバイスの言語情報を含む
	 * @throws IOException
	 */
	public Lang getLang() throws IOException {
		String resId = RESOURCE_LANG;
		final String info = getResource(resId);

		// The anonymous TypeToken subclass keeps the generic Map<String, Lang> type, so Gson
		// builds Lang values rather than plain maps.
		Type type = new TypeToken<Map<String, Lang>>() {
		}	.getType();

		Map<String, Lang> map = new Gson().fromJson(info, type);
		// Returns null when the reply has no "lang" key; an array under that key fails to parse
		// here, which is the case _getLang handles.
		return map.get("lang");
	}
	/**
	 * 機体シリアル番号を取得する。<br>
	 * {@value jp.co.velralio.advop.cats.CatsClient#RESOURCE_MACHINEINFO }を用いて、デバイスのmachineinfoを取得する。
	 *
	 * @return 機体シリアル番号
	 * @throws IOException
	 */
	public String getMachineSerial() throws IOException {
		String resId  = RESOURCE_MACHINEINFO;
		final String info = getResource(resId);

		Type type = new TypeToken<Map<String, MachineInfo>>() {}.getType();
		Map<String, MachineInfo> map = new Gson().fromJson(info, type);

		MachineInfo machineInfo=map.get("machine_info");
		// Throws NullPointerException when the reply lacks a "machine_info" object; getMachineInfo
		// returns the same object without dereferencing it.
		return machineInfo.getMachineSerial();
	}

	/**
	 * Return MachineInfo model
	 */

	public MachineInfo getMachineInfo() throws IOException {
		String resId  = RESOURCE_MACHINEINFO;
		final String info = getResource(resId);

		Type type = new TypeToken<Map<String, MachineInfo>>() {}.getType();
		Map<String, MachineInfo> map = new Gson().fromJson(info, type);

		return map.get("machine_info");

	}

	/**
	 * LUI 機器情報を取得する。
	 *
	 * @return LuiMachineInfo
	 * @throws IOException
	 */
	public LuiMachineInfo getLuiMachineInfo() throws IOException {
		String resId  = RESOURCE_LUI_MACHINE_INFO;
		final String info = getResource(resId);

		Type type = new TypeToken<Map<String, LuiMachineInfo>>() {}.getType();
		Map<String, LuiMachineInfo> map = new Gson().fromJson(info, type);

		// The wrapper key here is "lui_machine_info", matching the last segment of the resource
		// name.
		return map.get("lui_machine_info");
	}

	/**
	 * LUI 機器情報ファイルを指定したファイルに取得する。
	 *
	 * @param file 保存先ファイル
	 * @return 取得したファイル
	 * @throws IOException ファイルが取得できなかった場合
	 */
	public File getLuiMachineFile(File file) throws IOException {
		final String resourceUri = PATH + "/" + RESOURCE_LUI_MACHINE_FILE;
		// The body is written into the given file rather than returned as text.
		Response response = mFlairClient.getResourceInFile(resourceUri, file);
		// A missing binary body becomes an IOException with no message, so callers see one
		// exception type for both transport failures and empty replies.
		if (response.getBinaryFileBody() == null) {
			throw new IOException();
		}
		return response.getBinaryFileBody();
	}

	/*
     * Return Param MAIL mode
     */
	public  MailSendInfo getMailSend() throws IOException{
		String resId = RESOURCE_MAIL_SEND;
		final String info = getResource(resId);
Gson gson = new Gson();
		// Parses into a wrapper class instead of a map, so the mail_sendinfo key is bound by
		// MailParam's field.
		MailParam mParam = gson.fromJson(info, MailParam.class);
		// Both failure cases print a message to standard output and fall through to return null,
		// so callers must handle null.
		if(mParam == null){
			System.out.println("parse failed");
		} else if(mParam.getMail_sendinfo() == null){
			System.out.println("mail_sendinfo = null");
		} else {
			return mParam.getMail_sendinfo();
		}
		return null;
	}

	/*
	 * Return Param scan mode
	 */
	public  ScanSendInfo getScanSend() throws IOException{
		String resId = RESOURCE_SCAN_SEND;
		final String info = getResource(resId);

		Gson gson = new Gson();
		// Same wrapper-class approach as getMailSend, with the same null returns when parsing
		// yields nothing or the section is missing.
		ScanParam sParam = gson.fromJson(info, ScanParam.class);
		if(sParam == null){
			System.out.println("parse failed");
		} else if(sParam.getScan_sendinfo() == null){
			System.out.println("scan_sendinfo = null");
		} else {
			ScanSendInfo sc = sParam.getScan_sendinfo();
			// Before returning, the resend flag is rewritten from resend_num: a count of 0 sets it
			// to 1, and any other count (for example 2) sets it to 0. Callers therefore see the
			// adjusted flag, not the value in the reply.
			if(sc.getResend() != null){
				Resend resend = sc.getResend();
				if(resend.getResend_num()==0){
					resend.setResend(1);
				} else {
					resend.setResend(0);
				}
			}
			// Returns the same parsed object that was just modified, not a copy.
			return sc;
		}
		return null;
	}
	/*
     * Return Param SYSPARAM
     */
	public  Sysparam getSysparam() throws IOException{
		String resId = RESOURCE_SYSPARAM;
		final String info = getResource(resId);

		Type type = new TypeToken<Map<String, Sysparam>>() {}.getType();
		Map<String, Sysparam> map = new Gson().fromJson(info, type);

		// Returns null if the reply has no "sysparam" key; the same rule holds for "sysconfig"
		// below.
		return map.get("sysparam");
	}

	/*
     * Return Param SYSCONFIG
     */
	public  Sysconfig getSysconfig() throws IOException{
		String resId = RESOURCE_SYSCONFIG;
		final String info = getResource(resId);

		Type type = new TypeToken<Map<String, Sysconfig>>() {}.getType();
		Map<String, Sysconfig> map = new Gson().fromJson(info, type);

		return map.get("sysconfig");
	}

    /**
     * Gestion Resource 4 la corde "PIN"
     * @param authKey
     * @throws IOException
     */
    public void inputPin(String authKey) throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// The PIN is sent as the pin parameter with no local checks on its length or content.
		params.put("pin",authKey);
		setResourcesId(RESOURCE_AUTH_INPUTPIN,params);


    }

    /**
	 * option_skb を送信する。
	 */
    public void inputOptionSkb(String optionSkb) throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// The string is placed under "option_skb" unchanged and no reply is parsed.
		params.put("option_skb",optionSkb);
		setResourcesId(RESOURCE_AUTH_OPTION_SKB,params);

	}

	/**
	 * Cheetah 画面の表示指定を送信する。
	 */
	public void inputDispCheetah(int disp) throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// The int is sent as decimal text under "disp".
		params.put("disp",String.valueOf(disp));
		setResourcesId(RESOURCE_AUTH_DISP_CHEETAH_SCREEN,params);

	}
	/**
	 * ログアウトを要求する。
	 */
    public void requestLogout() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// Sends an empty parameter map, so the resource name alone carries the request.
		setResourcesId(RESOURCE_AUTH_LOGOUT,params);
	}

    /**
	 * Confirmation deconnection,. user
	 * N. Resource 4/Envoyer une notification deconnection et confirm]
	 */
	public void requestLogoutConfirml() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// key_event 5 is all that separates this request from the other touch-key methods, which
		// send 1, 2, 4 and 6.
		params.put("key_event",String.valueOf(5));
		setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT,params);

	}
	/**
	 * 認証解除に対する回答を送信する。
	 */
	public void answerCerCondBreak(String ans) throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// String.valueOf returns a String argument unchanged, except that null becomes the text
		// "null".
		params.put("result",String.valueOf(ans));
		setResourcesId(RESOURCE_AUTH_ANSWER_CERCOND,params);

	}

	/**
	 * ログインのキャンセルを通知する。
	 */
	public void requestLoginCancel() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// Sends key_event 2 on the shared touch-key resource.
		params.put("key_event",String.valueOf(2));
		setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT,params);

	}

	/**
	 * パスワード入力のキャンセルを通知する。
	 */
	public void inputPassCancel() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// An empty map again: the resource name alone carries the cancel.
		setResourcesId(RESOURCE_AUTH_INPUT_PASS_CANCEL,params);

	}

	/**
	 * ログイン非実行を通知する。
	 */
	public void requestLoginNotExe() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// Sends key_event 1 on the shared touch-key resource.
		params.put("key_event",String.valueOf(1));
		setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT,params);

	}

	/**
	 * ログアウトのキャンセルを通知する。
	 */
	public void requestLogoutCancel() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		// Sends key_event 4 on the shared touch-key resource.
		params.put("key_event",String.valueOf(4));
		setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT,params);

	}



	/**
	 * Demande de saisie password
	 * &gt; recuperation param password
	 */
	public void inputPass(String authKey) throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		params.put("password",authKey);
		// Uses the same "password" key as requestLogin, but on the separate input-password
		// resource and without a user ID.
		setResourcesId(RESOURCE_AUTH_INPUT_PASS,params);

	}

	/**
	 * Reponse demande annulation login
	 */
	public void requestInputPinCancel() throws IOException {
		Map<String,String> params = new HashMap<String,String>();

		params.put("key_event",String.valueOf(6));
		// Sends key_event 6 on the touch-key resource, not on the PIN resource that inputPin uses.
		setResourcesId(RESOURCE_AUTH_TOUCHKEY_EVENT,params);

	}



    /**
     *
     * 現在の稼働状況取得する。
     * アプリケーションID 0(ゼロ)の稼働状況を取得する。
     *
     * @return
     * @throws IOException
     */
    public AppStats getAppInfo() throws IOException {
      // The query suffix is appended to the resource name, giving
      // "/service/systeminfo/system/apli_stat?apli_id=0"; the reply's "apli_stat_list" key is read
      // as a single AppStats object.
      String info = getResource(RESOURCE_APLISTAT + RESOURCE_APLIID);
      Type type = new TypeToken<Map<String, AppStats>>() {
      }.getType();
      Map<String, AppStats> map = new Gson().fromJson(info, type);
	   return map.get("apli_stat_list");
    }

    /**
     *
     * アプリのオフラインを要求する。
     *
     * @param mode モード
     * @param sc_control sc_control の値
     * @throws IOException
     */
    public  AppliOfflineExecute doAplioffline( String  mode, String  sc_control)  throws IOException{
        String resId       = RESOURCE_APLI_DO_OFFLINE;
   	 Map<String, String> params = new HashMap<String, String>();
   	 	params.put("mode", mode);
   	 	params.put("sc_control", sc_control);
        // Both strings are sent as given; the object under "do_apl_offline" is returned, or null
        // if that key is absent.
        final String info = setResourcesId(resId, params);

        final Type type = new TypeToken<Map<String, AppliOfflineExecute>>() { }.getType();
        final Map<String, AppliOfflineExecute> map = new Gson().fromJson(info, type);

   	 return map.get("do_apl_offline");
    }

	/**
	 * 言語コードを変更する。
	 *
	 * @param langCode 言語コード
	 * @throws IOException
	 */
	public LangCodeResult setLangCode(int langCode) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// For example, langCode 1 is sent as "langcode"="1", and the result is read from
		// "set_langcode".
		params.put("langcode", String.valueOf(langCode));

		String info = setResourcesId(RESOURCE_SET_LANGCODE, params);

		Type type = new TypeToken<Map<String, LangCodeResult>>() {} .getType();
		Map<String, LangCodeResult> map = new Gson().fromJson(info, type);
		return map.get("set_langcode");
	}

    /*認証ユーザ情報取得
    AUTH_USR_INFO                  "system/auth_usrinfo"
    */
    public  AuthUserInfo getAuthUserInfo() throws IOException{
          String resId            = RESOURCE_AUTH_USR_INFO;
          final String info = getResource(resId);
          final Type type         = new TypeToken<Map<String, AuthUserInfo>>() { }.getType();
          final Map<String, AuthUserInfo> map   = new Gson().fromJson(info, type);

      // The result lives under "auth_cer_state_info", not under a key matching the resource name.
      return map.get("auth_cer_state_info");
   }

    /**
     * コード解除要求<br>
    	{@value jp.co.velralio.advop.cats.CatsClient#RESOURCE_WEEKLYTIMER_RELEASE}
    	 を利用して、コード解除をリクエストする。
    	 */
    public WeeklyClearResult reqestCodeRelease(String code) throws IOException {
	Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
	// The code string is sent unchanged as "code"; the result is read from "coderelease".
	String info = setResourcesId(RESOURCE_WEEKLYTIMER_RELEASE, params);

	Type type = new TypeToken<Map<String, WeeklyClearResult>>() {} .getType();
	Map<String, WeeklyClearResult> map = new Gson().fromJson(info, type);
	 return  map.get("coderelease");
    }

    /**
     * Method Challenge One
     *
     * @return ChallengeResponse
     * @throws IOException
     */
    public ChallengeResponse requestChallengeResponse() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// Both challenge methods hit the same resource and differ by the "type" parameter:
		// "request" here, and "response" plus a value in responseChallengeResponse. Both read the
		// reply under "challenge_response".
		params.put("type", "request");
		String info = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE, params);

	Type type = new TypeToken<Map<String, ChallengeResponse>>() {} .getType();
		Map<String, ChallengeResponse> map = new Gson().fromJson(info, type);
	 return map.get("challenge_response");
    }
    /**
     * Method Challenge Second
     *
     * @return ChallengeResponse
     * @throws IOException
     */
    public ChallengeResponse responseChallengeResponse(String value) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "response");
		params.put("value", value);
		String info = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHALLENGE_RESPONSE, params);

	Type type = new TypeToken<Map<String, ChallengeResponse>>() {} .getType();
		Map<String, ChallengeResponse> map = new Gson().fromJson(info, type);
	 return map.get("challenge_response");
    }

    /**
     * 署名チェックの完了を通知する。
     *
     * @param result チェック結果 (true:"1" false:"0")
     * @throws IOException
     */
    public void completeSignatureCheck(boolean result) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// true sends "1" and false sends "0"; no reply is parsed.
		params.put("result", result ? "1" : "0");
		setResourcesId(RESOURCE_INTEGRITY_CHECK_SIGNATURE, params);
    }

    /**
     * チェックサムを送信して検証結果を取得する。
     *
     * @param value チェックサム値
     * @param integrity integrity の値
     * @return CheckSumResult
     * @throws IOException
     */
    public CheckSumResult checkSum(String value, String integrity) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("value", value);
		params.put("integrity", integrity);
		// Sends the value and integrity strings unchanged and returns the object under
		// "check_sum".
		String info = setResourcesId(RESOURCE_INTEGRITY_CHECK_CHECK_SUM, params);

	Type type = new TypeToken<Map<String, CheckSumResult>>() {} .getType();
		Map<String, CheckSumResult> map = new Gson().fromJson(info, type);
	 return map.get("check_sum");
    }

    /**
     *
     * 各AP打ち切りに対する回答を送信する。
     *
     * @param ans AppliOfflineAnsオブジェクト
     * @throws IOException
     */
    public void setAppliOfflineAns(AppliOfflineAns ans) throws IOException {
    	// Unboxes each Integer getter, so a null ID, mode, kind or answer throws
    	// NullPointerException before anything is sent.
    	setAppliOfflineAns(ans.getId().intValue(), ans.getModeRaw().intValue(), ans.getAppliKindRaw().intValue(), ans.getAnsRaw().intValue());
    }
	public void setAppliOfflineAns(int id, int mode, int appliKind, int ans) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// For example, (7, 1, 2, 0) is sent as id=7, mode=1, appli_kind=2, ans=0; parameter names
		// use snake_case while the Java arguments do not.
		params.put("id", Integer.toString(id));
		params.put("mode", Integer.toString(mode));
		params.put("appli_kind", Integer.toString(appliKind));
		params.put("ans", Integer.toString(ans));
		setResourcesId(RESOURCE_APPLI_OFFLINE_ANS, params);
	}

	/**
     *  要因抑止に対する回答を送信する。
     * @param ans SuppressAnsオブジェクト
     * @throws IOException
     */
    public void setSuppressAns(SuppressAns ans) throws IOException {
    	// Same unboxing rule: any null getter aborts with NullPointerException before the request.
    	setSuppressAns(ans.getId().intValue(), ans.getModeRaw().intValue(), ans.getDetailInfo().intValue());
    }
	public void setSuppressAns(int id, int mode, int detailInfo) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(id));
		params.put("mode", Integer.toString(mode));
		params.put("detail_info", Integer.toString(detailInfo));
		setResourcesId(RESOURCE_SUPPRESS_ANS, params);
	}

	/**
     * 中間シフトに対する回答を送信する。
     *
     * @param ans IntShiftAnsオブジェクト
     * @throws IOException
     */
    public void setIntShiftAns(IntShiftAns ans) throws IOException {
    	// Unboxes the ID, stop unit and result; a null field fails before anything is sent.
    	setIntShiftAns(ans.getId().intValue(), ans.getStopUnitRaw().intValue(), ans.getResultRaw().intValue());
    }
	public void setIntShiftAns(int id, int stopUnit, int result) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(id));
		params.put("stop_unit", Integer.toString(stopUnit));
		params.put("result", Integer.toString(result));
		setResourcesId(RESOURCE_INT_SHIFT_ANS, params);
	}

	/**
	 * システムスリープモード ユーザ指示要求Answerメソッド
	 *
	 * @param ans PowerModeAnsオブジェクト
	 * @throws IOException
	 */
    public void setPowerModeAns(PowerModeAns ans) throws IOException {
    	// Unboxes the ID, save mode and answer; a null field fails before anything is sent.
    	setPowerModeAns(ans.getId().intValue(), ans.getSaveModeRaw().intValue(), ans.getAnsRaw().intValue());
    }
	public void setPowerModeAns(int id, int saveMode, int ans) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(id));
		params.put("save_mode", Integer.toString(saveMode));
		params.put("ans", Integer.toString(ans));
		setResourcesId(RESOURCE_POWER_MODE_ANS, params);
	}

    /**
     * システムスリープモード ユーザ指示要求結果Answerメソッド
     *
     * @param ans PowerModeResultAnsオブジェクト
     * @throws IOException
     */
    public void setPowerModeResultAns(PowerModeResultAns ans) throws IOException {
    	// Shares "save_mode" naming with setPowerModeAns but sends "result" instead of "ans", and
    	// to a separate resource.
    	setPowerModeResultAns(ans.getId().intValue(), ans.getSaveModeRaw().intValue(), ans.getResultRaw().intValue());
    }

    public void setPowerModeResultAns(int id, int saveMode, int result) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", Integer.toString(id));
		params.put("save_mode", Integer.toString(saveMode));
		params.put("result", Integer.toString(result));
		setResourcesId(RESOURCE_POWER_MODE_RESULT_ANS, params);
	}

	/**
	 * displayappコマンドを発行する。
	 *
	 * @param type 表示種別
	 * @param code アプリ種別コード
	 * @param index アプリインデックス
	 * @return DisplayAppResult
	 * @throws IOException
	 */
	public DisplayAppResult setDisplayAppli(int type, int code, int index) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("code", String.valueOf(code));
		params.put("index", String.valueOf(index));
		String info = setResourcesId(RESOURCE_DISLAY_APP, params);

		// Named type2 because the int parameter already uses the name type.
		Type type2 = new TypeToken<Map<String, DisplayAppResult>>() {} .getType();
		Map<String, DisplayAppResult> retMap = new Gson() .fromJson(info, type2);

		// Null when the reply has no "display_app_result" key.
		return  retMap.get("display_app_result");
	}

	/**
	 * 優先アプリの有効化を要求する。
	 *
	 * @param value 設定値
	 * @throws IOException
	 */
	public void validatePriorityAppli(int value) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("value", String.valueOf(value));
		// The value is sent as decimal text; no reply is parsed.
		setResourcesId(RESOURCE_VALIDATE_PRIORITY_APPLI, params);
	}



    /**
     * ショートカット一覧を要求する。
     *
     * @throws IOException
     */
    public void requestShortcutList() throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		// Sends an empty map and discards any reply; this method returns no list itself.
		setResourcesId(RESOURCE_SHORTCUT_LIST, params);
    }


    /*状態通知メッセージを解析して通知情報を返す */
    public Notification getNotification() throws IOException {
    	String resId    = RESOURCE_NOTIFICATION;
        final String info = getResource(resId);

        final Type type         = new TypeToken<Map<String, Notification>>(){}.getType();
        final Map<String, Notification> map   = new Gson().fromJson(info, type);
    	// Reads one snapshot per call and returns the "notification" object, or null if it is
    	// absent.
    	return map.get("notification");
    }


    /**
     * The paper and supply readers follow the same pattern: fetch the resource, then return the
     * object under a key equal to the resource name.
     */
    public Paper getPaper() throws IOException {
    	String resId    = RESOURCE_PAPER;
        final String info = getResource(resId);

        final Type type         = new TypeToken<Map<String, Paper>>(){}.getType();
        final Map<String, Paper> map   = new Gson().fromJson(info, type);

    	return map.get("paper");
    }

    public Supply getSupply() throws IOException {
    	String resId    = RESOURCE_SUPPLY;
        final String info = getResource(resId);

        final Type type         = new TypeToken<Map<String, Supply>>(){}.getType();
        final Map<String, Supply> map   = new Gson().fromJson(info, type);

    	return map.get("supply");
    }

    /**
     * Envoyer le log
     * @throws IOException
     */
     public LogWriteResult requestWriteLog(String logdatas) throws IOException {
		// The log text is the whole PUT body, not a parameter.
		String info = sendData(RESOURCE_LOG_TRACE_WRITE_LOG, logdatas);
		Type type = new TypeToken<Map<String, LogWriteResult>>() {
		}	.getType();
		Map<String, LogWriteResult> map = new Gson().fromJson(
				info, type);
		// Unlike the other map-based parsers here, this checks for a null parse result; Gson
		// returns null for a null or empty reply, and this method then logs and returns null.
		if (map != null) {
			return map.get("write_log");
		}
		// Logs the raw reply text when there is one, so the cause of the null result can be read
		// from the log.
		if (info == null) {
			Log.e("CatsClient", "requestWriteLog rootMap:null response:null");
		} else {
			Log.e("CatsClient", "requestWriteLog rootMap:null response:"
					+ info);
		}
		return null;

	}


	 /**
	  * Cached debug-mode result shared by all instances; it stays null until isDebugMode first
	  * runs.
	  */
	 private static Boolean sIsDebugMode = null;

	 /**
	  * Set once in each constructor; every request in this class goes through it, so host, port
	  * and timeouts cannot change after construction.
	  */
	 private final FlairClient mFlairClient;
}
