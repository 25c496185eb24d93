/*
 * Starts the app under Robolectric from its manifest: checks that the application is
 * WidgetLanguageApplication, then builds the selection activity from the ACTION_CLICK intent and
 * checks that its grid and OK button exist.
 */
package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The app starts from its manifest: its application, and the selector's window. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WidgetLanguageApplication);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetLanguageActivity.class)
                .setAction("jp.co.velralio.advop.langswitcher.ACTION_CLICK");
        // Only create() runs, so both views must already be in place once onCreate returns.
        WidgetLanguageActivity activity = Robolectric.buildActivity(WidgetLanguageActivity.class, intent).create().get();
        assertNotNull(activity.findViewById(R.id.lang_select_gridview));
        assertNotNull(activity.findViewById(R.id.ib_ok));
    }
}
