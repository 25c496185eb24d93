/*
 * Maps a locale code string to a small integer code from 0 to 50, and uses that code as a row
 * index into a table of string resource IDs. Each row gives one language name for display and one
 * for a selection list. The lang-code methods first call getGWCodeByLangCode and then the matching
 * GWCode method, so an unknown code becomes 0; row 0 holds -1 and yields an empty string. The
 * GWCode methods index the table directly and expect a code from 0 to 50. The class holds no
 * mutable state.
 */
package jp.co.velralio.advop.langswitcher;

import android.content.res.Resources;

//语言代码与语言字符串对应表
public class LangConvertTable {
	
	//[0:Disp,  1:Select]  -1 = no string
	static final int[][] 		GWtoStringTable = new int[][]{
		{ -1, 								-1 									},
		{ R.string.disp_japanese, 			R.string.select_japanese 	 		},
		{ R.string.disp_english, 			R.string.select_english 	 		},
		{ R.string.disp_english, 			R.string.select_english 	 		},
		{ R.string.disp_french, 			R.string.select_french 	 			},
		{ R.string.disp_german, 			R.string.select_german 	 			},
		{ R.string.disp_italian, 			R.string.select_italian 	 		},
		{ R.string.disp_spanish, 			R.string.select_spanish 	 		},
		{ R.string.disp_dutch, 				R.string.select_dutch 	 			},
		{ R.string.disp_norwegian, 			R.string.select_norwegian 	 		},
		{ R.string.disp_danish, 			R.string.select_danish 	 			},
		{ R.string.disp_swedish, 			R.string.select_swedish 	 		},
		{ R.string.disp_polish, 			R.string.select_polish 	 			},
		{ R.string.disp_portuguese, 		R.string.select_portuguese 	 		},
		{ R.string.disp_hungarian, 			R.string.select_hungarian 	 		},
		{ R.string.disp_czech, 				R.string.select_czech 	 			},
		{ R.string.disp_finnish, 			R.string.select_finnish 	 		},
		{ R.string.disp_simplified_chinese, R.string.select_simplified_chinese 	},
		{ R.string.disp_traditional_chinese,R.string.select_traditional_chinese },
		{ R.string.disp_thai, 				R.string.select_thai 	 			},
		{ R.string.disp_russian, 			R.string.select_russian 	 		},
		{ R.string.disp_hebrew, 			R.string.select_hebrew 	 			},
		{ R.string.disp_arabic, 			R.string.select_arabic 	 			},
		{ R.string.disp_greek, 				R.string.select_greek 	 			},
		{ R.string.disp_korean, 			R.string.select_korean 	 			},
		{ R.string.disp_catalan, 			R.string.select_catalan 	 		},
		{ R.string.disp_turkish, 			R.string.select_turkish 	 		},
		{ R.string.disp_brazillian_1, 		R.string.select_brazillian 	 		},
		{ R.string.disp_afrikaans, 			R.string.select_afrikaans 	 		},
		{ R.string.disp_amharic, 			R.string.select_amharic 	 		},
		{ R.string.disp_belarusian, 		R.string.select_belarusian 	 		},
		{ R.string.disp_bulgarian, 			R.string.select_bulgarian 	 		},
		{ R.string.disp_spanish_us, 		R.string.select_spanish_us 	 		},
		{ R.string.disp_estonian, 			R.string.select_estonian 	 		},
		{ R.string.disp_persian, 			R.string.select_persian 	 		},
		{ R.string.disp_hindi, 				R.string.select_hindi 	 			},
		{ R.string.disp_croatian, 			R.string.select_croatian 	 		},
		{ R.string.disp_indonesian, 		R.string.select_indonesian 	 		},
		{ R.string.disp_lithuanian, 		R.string.select_lithuanian 	 		},
		{ R.string.disp_latvian, 			R.string.select_latvian 	 		},
		{ R.string.disp_malay, 				R.string.select_malay 	 			},
		{ R.string.disp_rhaeto_romance, 	R.string.select_rhaeto_romance 	 	},
		{ R.string.disp_romglish, 			R.string.select_romglish 	 		},
		{ R.string.disp_slovak, 			R.string.select_slovak 	 			},
		{ R.string.disp_slovene, 			R.string.select_slovene 	 		},
		{ R.string.disp_serbian, 			R.string.select_serbian 	 		},
		{ R.string.disp_swahili, 			R.string.select_swahili 	 		},
		{ R.string.disp_tagalog, 			R.string.select_tagalog 	 		},
		{ R.string.disp_ukrainian, 			R.string.select_ukrainian 	 		},
		{ R.string.disp_vietglish, 			R.string.select_vietglish 	 		},
		{ R.string.disp_zulu, 				R.string.select_zulu 	 			},
	};
	
	/**
	 * Column indexes into each row of GWtoStringTable: DISP picks the display-name resource and
	 * SELECT picks the selection-list resource.
	 */
	static final int DISP 		= 0;
	static final int SELECT 	= 1;
	
	/**
	 * Reads the DISP column of the row for gwLangCode and resolves it through res. Row 0 holds -1,
	 * so code 0 returns an empty string without calling res. A code below 0 or above 50 lies
	 * outside the 51 rows and throws ArrayIndexOutOfBoundsException.
	 */
	public static String getDispLanguageByGWCode(Resources res, int gwLangCode)	{
		int langID = GWtoStringTable[gwLangCode][DISP];
		String lang = (langID!=-1)? res.getString(langID) : "";
		return lang;
	}
	/**
	 * Returns a second display line only when the row's DISP entry is disp_brazillian_1, which is
	 * row 27 (from "pt_BR"). Every other row, including 0, gives an empty string. The check
	 * compares resource IDs rather than the row number, so any row holding that ID would match.
	 */
	public static String getDispLanguage2ndLineByGWCode(Resources res, int gwLangCode)	{
		String lang;
		int langID = GWtoStringTable[gwLangCode][DISP];
		if(langID==R.string.disp_brazillian_1)	{	//ブラジルポルトガルのみ、2でline目に"ブラジル"が必要。それ以外は、一切出力しない
			lang = res.getString(R.string.disp_brazillian_2);
		}	else	{
			lang = "";
		}
		return lang;
	}
	
	/**
	 * Same lookup as getDispLanguageByGWCode but on the SELECT column. For example, code 2 (from
	 * "en-gb") and code 3 (from "en") both give select_english.
	 */
	public static String getSelectLanguageByGWCode(Resources res, int gwLangCode) {
		int langID = GWtoStringTable[gwLangCode][SELECT];
		String lang = (langID!=-1)? res.getString(langID) : "";
		return lang;
	}

	
	
	/**
	 * For example, "fr" becomes 4 and yields the disp_french text. "fr_FR" or null matches
	 * nothing, becomes 0 and yields an empty string.
	 */
	public static String getDispLanguageByLangCode(Resources res, String langCode)	{
		int gwLangCode = getGWCodeByLangCode(langCode);						//GWコードに変換
		String lang = getDispLanguageByGWCode(res, gwLangCode);					//GWコードから文字列取得
		return lang;
	}
	/**
	 * "pt_BR" gives 27 and so the disp_brazillian_2 text, while "pt" gives 13 and an empty second
	 * line.
	 */
	public static String getDispLanguage2ndLineByLangCode(Resources res, String langCode)	{
		int gwLangCode = getGWCodeByLangCode(langCode);						//GWコードに変換
		String lang = getDispLanguage2ndLineByGWCode(res, gwLangCode);					//GWコードから文字列取得
		return lang;
	}
	
	/**
	 * Matches langCode exactly and case-sensitively against a fixed list and returns 1 to 50, each
	 * a valid row of GWtoStringTable. Both the hyphen form "en-gb" and the underscore form "en_GB"
	 * map to 2, but every other region is listed only in underscore form, so "pt-BR" or "zh-CN"
	 * falls through to 0. A null langCode also returns 0, since each test calls equals on the
	 * literal.
	 */
	public static int getGWCodeByLangCode(String	langCode)	{
		int gwLangCode;
		if 		( "ja".equals(langCode) )		gwLangCode = 1;
		else if ( "en-gb".equals(langCode) || "en_GB".equals(langCode) )	gwLangCode = 2;
		else if ( "en".equals(langCode) )			gwLangCode = 3;
		else if ( "fr".equals(langCode) )		gwLangCode = 4;
		else if ( "de".equals(langCode) )		gwLangCode = 5;
		else if ( "it".equals(langCode) )		gwLangCode = 6;
		else if ( "es".equals(langCode) )		gwLangCode = 7;
		else if ( "nl".equals(langCode) )		gwLangCode = 8;
		else if ( "nb".equals(langCode) )		gwLangCode = 9;
		else if ( "da".equals(langCode) )		gwLangCode = 10;
		else if ( "sv".equals(langCode) )		gwLangCode = 11;
		else if ( "pl".equals(langCode) )		gwLangCode = 12;
		else if ( "pt".equals(langCode) )		gwLangCode = 13;
		else if ( "hu".equals(langCode) )		gwLangCode = 14;
		else if ( "cs".equals(langCode) )		gwLangCode = 15;
		else if ( "fi".equals(langCode) )		gwLangCode = 16;
		else if ( "zh_CN".equals(langCode) )	gwLangCode = 17;
		else if ( "zh_TW".equals(langCode) )	gwLangCode = 18;
		else if ( "th".equals(langCode) )		gwLangCode = 19;
		else if ( "ru".equals(langCode) )		gwLangCode = 20;
		else if ( "iw".equals(langCode) )		gwLangCode = 21;
		else if ( "ar".equals(langCode) )		gwLangCode = 22;
		else if ( "el".equals(langCode) )		gwLangCode = 23;
		else if ( "ko".equals(langCode) )		gwLangCode = 24;
		else if ( "ca".equals(langCode) )		gwLangCode = 25;
		else if ( "tr".equals(langCode) )		gwLangCode = 26;
		else if ( "pt_BR".equals(langCode) )	gwLangCode = 27;
		else if ( "af".equals(langCode) )		gwLangCode = 28;
		else if ( "am".equals(langCode) )		gwLangCode = 29;
		else if ( "be".equals(langCode) )		gwLangCode = 30;
		else if ( "bg".equals(langCode) )		gwLangCode = 31;
		else if ( "es_US".equals(langCode) )	gwLangCode = 32;
		else if ( "et".equals(langCode) )		gwLangCode = 33;
		else if ( "fa".equals(langCode) )		gwLangCode = 34;
		else if ( "hi".equals(langCode) )		gwLangCode = 35;
		else if ( "hr".equals(langCode) )		gwLangCode = 36;
		else if ( "in".equals(langCode) )		gwLangCode = 37;
		else if ( "lt".equals(langCode) )		gwLangCode = 38;
		else if ( "lv".equals(langCode) )		gwLangCode = 39;
		else if ( "ms".equals(langCode) )		gwLangCode = 40;
		else if ( "rm".equals(langCode) )		gwLangCode = 41;
		else if ( "ro".equals(langCode) )		gwLangCode = 42;
		else if ( "sk".equals(langCode) )		gwLangCode = 43;
		else if ( "sl".equals(langCode) )		gwLangCode = 44;
		else if ( "sr".equals(langCode) )		gwLangCode = 45;
		else if ( "sw".equals(langCode) )		gwLangCode = 46;
		else if ( "tl".equals(langCode) )		gwLangCode = 47;
		else if ( "uk".equals(langCode) )		gwLangCode = 48;
		else if ( "vi".equals(langCode) )		gwLangCode = 49;
		else if ( "zu".equals(langCode) )		gwLangCode = 50;
		else									gwLangCode = 0;
		// 0 serves both as the not-found result and as the empty row of the table, so callers can
		// pass any result straight to the GWCode methods.
		return gwLangCode;
	}
	
}
