/*
 * Shows a grid of the languages the settings app allows and applies the one the user picks.
 * onStart asks the settings app for its language list with an ordered broadcast, and
 * SettingsReceiver turns the returned codes into langList. The receiver then signals a per-start
 * sub-thread handler, which either finishes the activity or has the grid built on the main thread.
 * Tapping a grid button stores its GW id in current, and the OK button sends that id through
 * CatsClient.setLangCode on the sub thread, then finishes on success. Shown and hidden states are
 * broadcast from onResume, onPause and onDestroy.
 */
package jp.co.velralio.advop.langswitcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.LangCodeResult;
import jp.co.velralio.advop.cats.resources.SelectLang;
import jp.co.velralio.advop.langswitcher.common.Tag;

/**
 * 言語切替Activity.
 * 
 */
public class WidgetLanguageActivity extends Activity {
	/** Debug TAG */
	private static final String TAG = Tag.PREFIX + WidgetLanguageActivity.class.getSimpleName();

	/**
	 * 帰ってくる言語リストのキー
	 */
	private static final String KEY_LANGLIST = "LANGLIST";
	/**
	 * 表示状態intentのキー
	 */
	private static final String KEY_DISP = "disp";

	
	/** System Settingsから取得した言語リスト */
	private List<SelectLang> langList = null;

	/**
	 * When below 2, the OK handler skips setLangCode if the chosen id equals the id of the default
	 * locale; at 2 or above it always calls setLangCode.
	 */
	private int cdt_num = 0;

    /** 他アプリから自動起動されたか */
    private boolean mIsBootFromOtherApp = false;

	/** 現在フォーカスのある言語コード */
	private int current = -1;
	/** リソース */
	private LayoutInflater mInflater;
	/** 言語選択ボタン一覧 */
	private GridView mSelectLangGridview;
	/** 言語選択ボタンアダプター */
	private SelectLangAdapter mSelectLangAdapter;
	/** GET_SWITCHABLE_LANGUAGEの結果受信レシーバー */
	private SettingsReceiver mSettingsReceiver = new SettingsReceiver();
	/** CATSクライアント */
	private CatsClient mCatsClient;
	/** 表示状態を通知済みかどうか */
	private boolean mIsNoticeDiaplay = false;
    /** サブスレッドハンドラー */
    private Handler mSubThreadHandler;
    /** サブスレッド */
    HandlerThread mHandlerThread;
    /** メインスレッドのHandler */
    private Handler mHandler = new Handler();
    /** 表示状態の通知 */
    private static final String ACTION_DISPLAY_SWITCHER = "jp.co.velralio.advop.langswitcher.ACTION_DISPLAY_SWITCHER";
    /** System Settingsからスイッチャーで利用する言語リスト取得 */
    private static final String GET_SWITCHABLE_LANGUAGE = "jp.co.velralio.advop.settings2.GET_SWITCHABLE_LANGUAGE";
    /** 他アプリからの起動を示すExtraキー */
    public static final String INTENT_BOOT_FROM_OTHERAPP = "INTENT_BOOT_FROM_OTHERAPP";
    /** 処理結果各種 */
    private static final int RESULT_SUCCESS = 0;
    /**
     * RESULT_FAILED is also the starting result code of the ordered broadcast, so the receiver
     * sees failure unless a settings receiver overwrites the code.
     */
    private static final int RESULT_FAILED = -1;
    private static final int RESULT_FAILED_PREPARE = -2;

    /** 表示状態(表示) */
    private static final int DISP_ON = 0;
    /** 表示状態(非表示) */
    private static final int DISP_OFF = 1;
    /** 表示状態(未定義) */
    private static final int DISP_UNDEFINED = -1;

	/** setLangCodeの結果(成功) */
	private static final int RESULT_SET_LANG_CODE_SUCCESS = 1;
	/** setLangCodeの結果(失敗) */
	private static final int RESULT_SET_LANG_CODE_FAILED = 0;
	/** setLangCodeの結果(未定義) */
	private static final int RESULT_SET_LANG_CODE_UNDEFINED = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Intent.
        Intent startIntent = getIntent();
        String action = startIntent.getAction();
        // With no action the activity finishes before any layout, inflater or CatsClient is set
        // up.
        if (action == null) {
            finish();
        }else {
            // View.
            setContentView(R.layout.select_window);
           
            // アニメーション設定
            overridePendingTransition(R.anim.animation_popupwindow_enter, 0);
            // リソース.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // CATSクライアントクラス.
            mCatsClient = new CatsClient();

            // The other-app flag is read from the extra only on a fresh launch; on re-creation it
            // keeps its default of false.
            if(savedInstanceState == null) {
                this.mIsBootFromOtherApp = false;
                Intent intent = getIntent();
                if ( null != intent &&
                        intent.getBooleanExtra(WidgetLanguageActivity.INTENT_BOOT_FROM_OTHERAPP,
                                        false) == true) {
                    this.mIsBootFromOtherApp = true;
                }

            }
        }      

	}

	/**
	 * 各種View設定
	 */
	private void setView() {
		// 言語ボタン一覧.
		mSelectLangGridview = findViewById(R.id.lang_select_gridview);
		mSelectLangGridview.setVerticalFadingEdgeEnabled(true);
		// 言語ボタン一覧を利用するアダプター.
		mSelectLangAdapter = new SelectLangAdapter();
		// 言語ボタン一覧にアダプターを挿入.
		mSelectLangGridview.setAdapter(mSelectLangAdapter);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // A new thread is made on every start and quit in onStop; its handler treats any message
        // as "list result ready" and only checks langList.
        mHandlerThread = new HandlerThread("sub");
        mHandlerThread.start();
        mSubThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "(SUB) handleMessage showLangList start.");
                
                // A null langList means the broadcast failed, had no extras, or carried no list,
                // so the screen cannot be built.
                if (langList == null) {
                    Log.e(TAG, "GW Language List invalid. langlist:" + langList);
                    SoundGenerator.soundInvalidity();
                    finish();
                }else {
                    //画面構築
                    screenReady();
                    Log.i(TAG, "(SUB) handleMessage showLangList end.");
                }
            }
        };
    	// mSettingsReceiver is passed as the final result receiver, so it runs after every other
    	// receiver and reads the result code and extras they set.
    	Intent intent = new Intent(GET_SWITCHABLE_LANGUAGE);
    	sendOrderedBroadcast(intent, null, mSettingsReceiver, null, RESULT_FAILED, null, null);
    	Log.i(TAG, "sendOrderedBroadcast:" + GET_SWITCHABLE_LANGUAGE );
    }

    /**
     * 画面構築
     */
    private void screenReady() {
         // Posted to mHandler, which was created on the main thread when the activity was
         // constructed, because this is called from the sub thread and views may only be touched
         // on the main thread.
         mHandler.post(new Runnable() {
            @Override
            public void run() {
                // OKボタンのリスナーを登録
                ImageView iv_ok = findViewById(R.id.ib_ok);
                iv_ok.setOnClickListener(new OKButtonListener());
                
                //現在GW言語IDを取得
                int currentLangGWId = LangConvertTable.getGWCodeByLangCode(Locale.getDefault().toString());
                if (langList == null) {

                    Log.w(TAG, "screenReady failed. langlist:" + langList);
                    SoundGenerator.soundInput();
                } else {
                    //GridViewを構築、アダプター設定
                    setView();
                    // current is set after the adapter is attached but inside the same main-thread
                    // task, so the first bind already sees it and the button for the current
                    // locale starts selected; if no listed entry has that id, none is selected.
                    current = currentLangGWId;
                    SoundGenerator.soundInput();
                }
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

        // Only the first ON after an OFF is broadcast; see noticeDispInfo.
        noticeDispInfo(DISP_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");

        // Leaving the screen in any way ends it: the hidden state is sent, the exit animation is
        // set, then the activity finishes itself.
        noticeDispInfo(DISP_OFF);

        overridePendingTransition(0, R.anim.animation_popupwindow_exit);

		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
        Log.d(TAG, "onStop");
        // The field is cleared before quitSafely, which lets messages already queued run before
        // the looper stops.
        if (mHandlerThread != null) {
            HandlerThread moribund = mHandlerThread;
            mHandlerThread = null;
            moribund.quitSafely();
        }
        // With the handler null, a list result that arrives after onStop is logged and dropped by
        // SettingsReceiver.
        mSubThreadHandler = null;
	}
		
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
        // Normally onPause has already sent OFF and cleared the flag, so this only fires if
        // onPause was skipped.
        if (mIsNoticeDiaplay == true) {
            noticeDispInfo(DISP_OFF);
        }
        // Listeners are removed from each visible cell and from the grid so the destroyed
        // activity's inner classes are no longer referenced by the views.
        if (mSelectLangGridview != null) {
            int count = mSelectLangGridview.getChildCount();
            for (int i = 0; i < count; i++) {
                //listenerを外す
                View view = mSelectLangGridview.getChildAt(i);
                if (view != null && view.findViewById(R.id.base) != null) {
                    view.findViewById(R.id.base).setOnClickListener(null);
                    view.findViewById(R.id.base).setOnTouchListener(null);
                    view.setAnimation(null);
                }
            }
            mSelectLangGridview.setOnTouchListener(null);
            //listenerを外す
            mSelectLangGridview.setAdapter(null);
            mSelectLangGridview = null;
            mSelectLangAdapter = null;
            mInflater = null;
        }
        super.onDestroy();
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only key-down events are filtered: Back plays the invalid sound and is consumed, Menu is
    	// consumed silently, and every other key goes to the default dispatch.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	SoundGenerator.soundInvalidity();
            	return true;
            case KeyEvent.KEYCODE_MENU:
            	return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * 表示状態を通知する
	 * @param disp 表示状態 0:点灯 1:消灯
	 */
    private void noticeDispInfo(int disp) {
        // Sends only on a real state change. For example, onResume sends ON and sets the flag,
        // onPause sends OFF and clears it, and a later OFF from onDestroy is just logged.
        if ((disp == DISP_ON && !mIsNoticeDiaplay)
                || (DISP_OFF == disp && mIsNoticeDiaplay)) {
            Intent sendIntent = new Intent(ACTION_DISPLAY_SWITCHER);
            sendIntent.putExtra(KEY_DISP, disp);
            Log.i(TAG, "noticeDispInfo:" + ACTION_DISPLAY_SWITCHER + ", disp:" + disp);
            sendBroadcast(sendIntent);
            if (disp == DISP_ON) {
                mIsNoticeDiaplay = true;
            }else if (DISP_OFF == disp) {
                mIsNoticeDiaplay = false;
            }
        }else {
            Log.w(TAG, "noticeDispInfo failed. disp:" + disp + ", notice:" + mIsNoticeDiaplay);
        }
    }
	/**
	 * 言語ボタン一覧を利用するアダプター.
	 */
    public class SelectLangAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Assumes langList is non-null; the adapter is only created after screenReady has
            // checked this.
            return langList.size();
        }

        @Override
        public Object getItem(int position) {
            return langList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the grid uses positions only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getL holds the GW id made by SettingsReceiver from the settings language code.
            final int langGWId = langList.get(position).getL();
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.select_window_button, null);
                // Each cell gets a fixed 418 x 78 pixel size, whatever the inflated layout says.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(418, 78);
                convertView.setLayoutParams(params);
                holder.rel = convertView.findViewById(R.id.rel);
                holder.text = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String name = null;
            // An id of 0 gives a blank button; it is still bound and can still be clicked.
            if (langGWId == 0) {
                // 未使用状態のボタンは、表示しない.
                holder.text.setText(null);
            } else {
                name = LangConvertTable.getSelectLanguageByGWCode(getResources(), langGWId);
                holder.text.setText(name);
            }
            // Selection is re-derived from current on every bind because cells are recycled and
            // may still carry an old selected state.
            if (langGWId == current) {
                holder.rel.findViewById(R.id.base).setSelected(true);
            } else {
                holder.rel.findViewById(R.id.base).setSelected(false);
            }

            // A new listener is set on each bind. Clicking an unselected button moves current to
            // its id, and notifyDataSetChanged rebinds all cells so the old selection clears.
            holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!view.isSelected()) {
                    	SoundGenerator.soundInput();
                        current = langGWId;
                        holder.rel.findViewById(R.id.base).setSelected(true);
                        mSelectLangAdapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout rel;
            TextView text;
        }
    }

    /**
     * OKボタン押下
     */
    class OKButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // setLangCode can throw IOException and runs off the main thread; the result is
            // handled on the same sub thread.
            mSubThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    int resultCode = RESULT_SET_LANG_CODE_UNDEFINED;
                    // A negative current means nothing is selected. The result stays UNDEFINED,
                    // which setLangCodeComplete treats like success, so the activity just closes.
                    if (current < 0) {
                        Log.i(TAG, "Set Language failed. not select. current:" + current);
                        setLangCodeComplete(resultCode);
                    }else {
                        try {
                            Log.i(TAG, "Set Language : " + current);
                            // For example, if the default locale maps to id 3 and the user keeps
                            // 3, no call is made and resultCode stays UNDEFINED, so the activity
                            // closes without changing anything.
                            if (cdt_num < 2) {
                                //現在GW言語IDを取得
                                int currentLangGWId = LangConvertTable.getGWCodeByLangCode(Locale.getDefault().toString());
                                int selectLangGWId = current;
                                Log.d(TAG, "cdt_num:" + cdt_num + ", currentLangGWId:" + currentLangGWId + ", selectLangGWId:" + selectLangGWId );
                                if (currentLangGWId != selectLangGWId ) {
                                	LangCodeResult catsSetLangResult = mCatsClient.setLangCode(current);
                                	resultCode = catsSetLangResult.getResult();
                                	Log.i(TAG, "setLangCode result : " + resultCode + ", cdt_num:" + cdt_num);
                                }else {
                                	Log.i(TAG, "notTry setLang. cdt_num:" + cdt_num + ", langId:" + selectLangGWId);
                                }
                            }else {
                            	LangCodeResult catsSetLangResult = mCatsClient.setLangCode(current);
                            	resultCode = catsSetLangResult.getResult();
                            	Log.i(TAG, "setLangCode result : " + resultCode + ", cdt_num:" + cdt_num);
                            }

                            setLangCodeComplete(resultCode);
                        } catch (IOException e) {
                            Log.w(TAG, "IO Exception : CatsClient.setLangCode()");
                            e.printStackTrace();
                            // An IO failure is reported as FAILED (0), which plays the invalid
                            // sound and leaves the activity open so the user can retry.
                            setLangCodeComplete(RESULT_SET_LANG_CODE_FAILED);
                        }
                    }
                }

                private void setLangCodeComplete(int resultCode) {
                    // SUCCESS (1) and UNDEFINED (-1) close the activity. Any other value,
                    // including FAILED and codes from CatsClient outside these, only plays the
                    // invalid sound.
                    switch (resultCode) {
                        case RESULT_SET_LANG_CODE_SUCCESS:
                        case RESULT_SET_LANG_CODE_UNDEFINED:
                            SoundGenerator.soundInput();
                            // Auto Language Change by other Application
                            if ( mIsBootFromOtherApp == true ) {
                                // Start AutoLanguageChangeService
                                Intent service_intent = new Intent( getApplicationContext(), AutoLanguageChangeService.class);
                                // When launched by another app, AutoLanguageChangeService is
                                // started with its internal action before the activity finishes.
                                service_intent.setAction(AutoLanguageChangeService.INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP);
                                startService(service_intent);
                            }
                            finish();
                            break;
                        default:
                            SoundGenerator.soundInvalidity();
                            break;
                    }
                }
            });
        }
    }

    /**
     * GET_SWITCHABLE_LANGUAGE結果REV
     *
     */
    public class SettingsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);

            if (GET_SWITCHABLE_LANGUAGE.equals(action)) {
                // Passing false means no empty Bundle is created, so bundle is null when no
                // receiver set extras.
                Bundle bundle = getResultExtras(false);
                int result = getResultCode();
                
                // langList is reset first, so any failure path below leaves it null and the
                // sub-thread handler finishes the activity.
                langList = null;
                if (result == RESULT_SUCCESS && bundle != null) {
                    ArrayList<String> settingLangList = bundle.getStringArrayList(KEY_LANGLIST);
                    if (settingLangList != null) {
                        langList = new ArrayList<SelectLang>();
                        for(int i = 0; i < settingLangList.size(); i++) {
                            // Codes are converted in the order the settings app sent them, which
                            // becomes the grid order.
                            int gwId = LangConvertTable.getGWCodeByLangCode(settingLangList.get(i));
                            SelectLang selectLang = new SelectLang();
                            selectLang.setL(gwId);
                            langList.add(selectLang);
                        }
                    }else {
                        Log.w(TAG, "GET_SWITCHABLE_LANGUAGE failed. settingLangList:" + settingLangList);
                    }
                }
                Log.i(TAG, "result:" + result + ", bundle:" + bundle + "list:" + langList);
                // The handler only exists between onStart and onStop.
                if (mSubThreadHandler != null) {
                    mSubThreadHandler.sendEmptyMessage(0);
                }else {
                    Log.w(TAG, "mSubThreadHandler:" + mSubThreadHandler);
                }
            }
        }
    }
}
