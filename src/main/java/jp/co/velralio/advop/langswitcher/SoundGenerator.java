package jp.co.velralio.advop.langswitcher;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import jp.co.velralio.advop.langswitcher.common.Tag;

/**
 * Plays the panel's sound effects through one shared ToneGenerator created when the class loads.
 */
public class SoundGenerator {
    private static final String TAG = Tag.PREFIX + SoundGenerator.class.getSimpleName();

	/**
	 * The system stream at full volume is shared by every call; one instance serves the whole process.
	 */
	static ToneGenerator toneGenerator = new  ToneGenerator( AudioManager.STREAM_SYSTEM , ToneGenerator.MAX_VOLUME);
	/**
	 * Values from 107 to 115 are passed directly to startTone as tone types, not as the standard
	 * ToneGenerator constants.
	 */
	public static final int INPUT_CONFIRM 		= 107;	// キー入力ＳＥ
	public static final int INVALIDITY 			= 108;	// 無効入力ＳＥ

	public static final int ORIGINATION 		= 109;	// 原稿スキャン開始ＳＥ

	public static final int NORMAL_FINISH 		= 110;	// 通常終了ＳＥ

	public static final int PREPARE_FINISH 		= 111;	// 準備終了ＳＥ

	public static final int SICKLY_WARNING1 	= 112;	// 機器異常警告ＳＥ１

	public static final int SICKLY_WARNING2 	= 113;	// 機器異常警告ＳＥ２

	public static final int SICKLY_WARNING3 	= 114;	// 機器異常警告ＳＥ３

	public static final int HARD_WARNING 		= 115;	// 致命的異常警告ＳＥ
	
	/**
	 * <p>キー入力ＳＥ</p>
	 */
	public static void soundInput() {
		soundTone(INPUT_CONFIRM);
	}

	/**
	 * <p>無効入力ＳＥ</p>
	 */
	public static void soundInvalidity() {
		soundTone(INVALIDITY);
	}

	/**
	 * <p>原稿スキャン開始ＳＥ</p>
	 */
	public static void soundOrigination() {
		soundTone(ORIGINATION);
	}

	/**
	 * <p>通常終了ＳＥ</p>
	 */
	public static void soundNormalFinish() {
		soundTone(NORMAL_FINISH);
	}

	/**
	 * <p>準備終了ＳＥ</p>
	 */
	public static void soundPrepareFinish() {
		soundTone(PREPARE_FINISH);
	}

	/**
	 * <p>機器異常警告ＳＥ１</p>
	 */
	public static void soundSicklyWarning1() {
		soundTone(SICKLY_WARNING1);
	}

	/**
	 * <p>機器異常警告ＳＥ２</p>
	 */
	public static void soundSicklyWarning2() {
		soundTone(SICKLY_WARNING2);
	}

	/**
	 * <p>機器異常警告ＳＥ３</p>
	 */
	public static void soundSicklyWarning3() {
		soundTone(SICKLY_WARNING3);
	}

	/**
	 * <p>致命的異常警告ＳＥ</p>
	 */
	public static void soundHardWarning() {
		soundTone(HARD_WARNING);
	}

 
	/**
	 * <p>Generic sound tone generator</p>
	 * <p>startTone() args</p>
	 * <p>soundType toneType</p>
	 */
	private static void soundTone(int aSoundType) {
		// The result is false when the tone could not start; it is only logged, and callers are
		// never told.
		boolean started = toneGenerator.startTone( aSoundType  );		//ToneTypeではなく、上記の個別SEのteigiを参照

		Log.v(TAG , "Tone Type "  + aSoundType  + "  = " + started);
	} 
}
