/*
 * Checks LangConvertTable's static lookups: locale codes to GW codes, and display names drawn from
 * the app's string resources under the default English configuration.
 */
package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code table: locale code to GW code, and the names from the strings. */
@RunWith(RobolectricTestRunner.class)
public class LangConvertTableTest {

    @Test
    public void localeCodesToGwCodes() {
        assertEquals(2, LangConvertTable.getGWCodeByLangCode("en_GB"));
        // The hyphenated form matches only in lower case; en-GB below, with an upper-case region,
        // gives 0.
        assertEquals(2, LangConvertTable.getGWCodeByLangCode("en-gb"));
        assertEquals(3, LangConvertTable.getGWCodeByLangCode("en"));
        assertEquals(4, LangConvertTable.getGWCodeByLangCode("fr"));
        assertEquals(27, LangConvertTable.getGWCodeByLangCode("pt_BR"));
        assertEquals(50, LangConvertTable.getGWCodeByLangCode("zu"));
        assertEquals(0, LangConvertTable.getGWCodeByLangCode("en-GB"));
        // Mismatched and null codes fall back to 0 instead of throwing.
        assertEquals(0, LangConvertTable.getGWCodeByLangCode(null));
    }

    @Test
    public void namesFromStrings() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("Français", LangConvertTable.getDispLanguageByLangCode(res, "fr"));
        // A language with no region has an empty second line; pt_BR below puts its region there.
        assertEquals("", LangConvertTable.getDispLanguage2ndLineByLangCode(res, "fr"));
        assertEquals("Português", LangConvertTable.getDispLanguageByLangCode(res, "pt_BR"));
        assertEquals("(Brasil)", LangConvertTable.getDispLanguage2ndLineByLangCode(res, "pt_BR"));
        // The lookup by GW code joins both lines with a space: 27 gives Português (Brasil).
        assertEquals("Português (Brasil)", LangConvertTable.getSelectLanguageByGWCode(res, 27));
        assertEquals("English", LangConvertTable.getDispLanguageByGWCode(res, 2));
        // An unknown code and GW code 0 both give an empty string.
        assertEquals("", LangConvertTable.getDispLanguageByLangCode(res, "xx"));
        assertEquals("", LangConvertTable.getSelectLanguageByGWCode(res, 0));
    }
}
