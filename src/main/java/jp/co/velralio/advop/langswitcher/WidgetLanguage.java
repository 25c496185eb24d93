/*
 * Widget provider that hands each widget lifecycle callback to WidgetLanguageService and routes
 * two broadcasts: a request to open the language selector and the system locale change. The
 * selector is not started here; its intent is wrapped in an ACTION_START_ACTIVITY broadcast for
 * another receiver to launch. A locale change is passed on to AutoLanguageChangeService and then
 * to WidgetLanguageService.
 */
package jp.co.velralio.advop.langswitcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.langswitcher.common.Tag;

public class WidgetLanguage extends AppWidgetProvider{
	/**
	 * Action and extra key of the wrapper broadcast built in onReceive; the extra carries the
	 * activity intent to be started.
	 */
	public static final String ACTION_START_ACTIVITY = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
	public static final String START_APP_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";

	/**
	 * Unlike SoundGenerator, log lines here carry only the shared prefix, without a class name.
	 */
	private final String TAG = Tag.PREFIX; 
    private static final String OPEN_SELECT_WINDOW = "jp.co.velralio.advop.langswitcher.OPEN_SELECT_WINDOW";

	@Override
	public void onEnabled(Context context){
		super.onEnabled(context);
		// WidgetLanguageService tells these calls apart by the INTENT_KEY_LIFECYCLE extra.
		Intent service_intent = new Intent(context, WidgetLanguageService.class);	//言語切替サービスを起動
		service_intent.setAction(WidgetLanguageService.INTENT_ACTION_LIFECYCLE);
		service_intent.putExtra(WidgetLanguageService.INTENT_KEY_LIFECYCLE, WidgetLanguageService.ON_ENABLED);
		context.startService(service_intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Intent service_intent = new Intent(context, WidgetLanguageService.class);	//言語切替サービスを起動
		service_intent.setAction(WidgetLanguageService.INTENT_ACTION_LIFECYCLE);
		service_intent.putExtra(WidgetLanguageService.INTENT_KEY_LIFECYCLE, WidgetLanguageService.ON_UPDATE);
		context.startService(service_intent);
	}
	
	@Override
	public void onDisabled(Context context){
		super.onDisabled(context);
		Intent service_intent = new Intent(context, WidgetLanguageService.class);
		service_intent.setAction(WidgetLanguageService.INTENT_ACTION_LIFECYCLE);
		service_intent.putExtra(WidgetLanguageService.INTENT_KEY_LIFECYCLE, WidgetLanguageService.ON_DISABLED);
		context.startService(service_intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive runs first so the AppWidgetProvider base can dispatch update, enabled
		// and disabled broadcasts to the overrides above before this method checks its own two
		// actions.
		super.onReceive(context, intent);					//親クラスのonReceiveを呼び出す
		
        String action = intent.getAction();
        Log.i(TAG, "onReceive:" + action);
        if(action.equals(OPEN_SELECT_WINDOW) )						{
            Intent activityIntent = new Intent(context, WidgetLanguageActivity.class );
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);		// keep the selector out of the recent tasks list
            activityIntent.putExtra(WidgetLanguageActivity.INTENT_BOOT_FROM_OTHERAPP, true);
            activityIntent.setAction(OPEN_SELECT_WINDOW);
            
            // 入力されたインテントはIntentにそのまま格納して
            // ACTION_START_ACTIVITYのアクションでブロードキャスト送信する
            Intent start_act_intent = new Intent();
            start_act_intent.setAction(ACTION_START_ACTIVITY);
            start_act_intent.putExtra(START_APP_INTENT, activityIntent);
            context.sendBroadcast(start_act_intent);
		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			/* 言語変更通知 */
			// 言語変更通知時に言語変更処理サービス、Widgetの表示言語変更処理サービスを呼び出す。
			intent.setClass(context, AutoLanguageChangeService.class);
			// The received intent itself is retargeted, so both services get ACTION_LOCALE_CHANGED
			// with any extras it carries. Each startService call uses the class set just before
			// it, so AutoLanguageChangeService is started first.
			context.startService(intent);
			intent.setClass(context, WidgetLanguageService.class);
			context.startService(intent);
		}
    }

}//class
