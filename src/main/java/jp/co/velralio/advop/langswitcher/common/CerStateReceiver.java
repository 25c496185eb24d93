/*
 * Relays certification state and setting broadcasts to the CertificationStatus singleton, then
 * forwards each received action to AutoLanguageChangeService. The ASK actions read the result
 * extras of an ordered broadcast, while the plain actions read the intent's own extras. The
 * service is started after any branch, including for actions that match none of the four.
 */
package jp.co.velralio.advop.langswitcher.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.langswitcher.AutoLanguageChangeService;

public class CerStateReceiver extends BroadcastReceiver {

	private final static String TAG = Tag.PREFIX
			+ CerStateReceiver.class.getSimpleName();

	public static final String ACTION_CER_STATE_ASK = "jp.co.velralio.advop.auth.CER_STATE_ASK";
	public static final String ACTION_CER_STATE = "jp.co.velralio.advop.auth.CER_STATE";
	public static final String ACTION_CER_SETTING_ASK = "jp.co.velralio.advop.auth.CER_SETTING_ASK";
	public static final String ACTION_CER_SETTING = "jp.co.velralio.advop.auth.CER_SETTING";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		String action = intent.getAction();
		if (ACTION_CER_STATE_ASK.equals(action)) {
			// Passing false returns null rather than an empty bundle when no result extras exist;
			// the data is used only when its result flag is true.
			Bundle bundle = getResultExtras(false);
			if (bundle != null) {
				boolean result = bundle.getBoolean("result", false);
				if (result) {
					Log.i(TAG, "onRcv CER_STATE_ASK");
					CertificationStatus.getInstance().notifyUpdateCerState(
							context, bundle);
				}
			}
		} else if (ACTION_CER_STATE.equals(action)) {
			// Plain state broadcasts carry their data in the intent extras, which are passed on
			// without any result check.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Log.i(TAG, "onRcv CER_STATE");
				CertificationStatus.getInstance().notifyUpdateCerState(context,
						bundle);
			}
		} else if (ACTION_CER_SETTING_ASK.equals(action)) {
			Bundle bundle = getResultExtras(false);
			if (bundle != null) {
				boolean result = bundle.getBoolean("result", false);
				if (result) {
					Log.i(TAG, "onRcv CER_SETTING_ASK");
					CertificationStatus.getInstance().notifyUpdateCerSetting(
							context, bundle);
				}
			}
		} else if (ACTION_CER_SETTING.equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Log.i(TAG, "onRcv CER_SETTING");
				CertificationStatus.getInstance().notifyUpdateCerSetting(
						context, bundle);
			}
		}
		// Runs for every action, even when no branch matched or no bundle was found, so the
		// service receives the same action string the receiver got.
		Intent service_intent = new Intent(context, AutoLanguageChangeService.class);
		service_intent.setAction(action);
		context.startService(service_intent);
	}
}
