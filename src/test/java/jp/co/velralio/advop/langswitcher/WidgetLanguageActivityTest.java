/*
 * Opens the selection window with the answer from Device.settings and the CatsGateway stub on port
 * 18305, and checks that the chosen language reaches the gateway as a GW code. Its static helpers,
 * also used by the branches test, wait for the grid to show a given number of buttons, tap one and
 * read the last tone played. A window opened at another app's request also starts
 * AutoLanguageChangeService with the other-app action.
 */
package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import jp.co.velralio.advop.gateway.CatsGateway;

/** The selection window: opened from the widget or another app, it sets the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLanguageActivityTest {
    private Application app;
    private CatsGateway gateway;

    @Before
    public void setUp() throws IOException {
        RuntimeEnvironment.setQualifiers("en");
        app = RuntimeEnvironment.getApplication();
        gateway = CatsGateway.start(18305);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    static GridView shownGrid(WidgetLanguageActivity activity, int buttons) {
        GridView grid = activity.findViewById(R.id.lang_select_gridview);
        // Waits until the adapter is set and exactly the given number of buttons are laid out.
        Device.await(() -> grid.getAdapter() != null && grid.getChildCount() == buttons);
        return grid;
    }

    static void tap(GridView grid, int position) {
        // The click goes to the item's base view, the view that carries the selected state.
        grid.getChildAt(position).findViewById(R.id.base).performClick();
        // An always-true await just idles the main looper once, so whatever the click posted runs
        // before the caller checks.
        Device.await(() -> true);
    }

    static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Fails with an index error when no tone has been played yet, since the index is then -1.
        return tones.get(tones.size() - 1).type();
    }

    @Test
    public void choosesLanguageAndSetsItThroughGateway() {
        Device.settings(0, "en", "fr", "pt_BR");
        Intent click = new Intent(app, WidgetLanguageActivity.class).setAction("jp.co.velralio.advop.langswitcher.ACTION_CLICK");
        WidgetLanguageActivity activity = Robolectric.buildActivity(WidgetLanguageActivity.class, click).setup().get();

        GridView grid = shownGrid(activity, 3);
        // The buttons follow the list's order, with names from LangConvertTable, pt_BR showing
        // both lines joined.
        assertEquals("English", ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Français", ((TextView) grid.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertEquals("Português (Brasil)", ((TextView) grid.getChildAt(2).findViewById(R.id.text)).getText().toString());
        // en, the current language, starts selected.
        assertTrue(grid.getChildAt(0).findViewById(R.id.base).isSelected());

        // Selection is exclusive: tapping fr clears the other buttons.
        tap(grid, 1);
        assertFalse(grid.getChildAt(0).findViewById(R.id.base).isSelected());
        assertTrue(grid.getChildAt(1).findViewById(R.id.base).isSelected());
        assertFalse(grid.getChildAt(2).findViewById(R.id.base).isSelected());

        activity.findViewById(R.id.ib_ok).performClick();
        Device.await(activity::isFinishing);
        // fr reaches the gateway as code 4, the confirm tone plays, and a widget click starts no
        // service.
        assertEquals(4, gateway.getLangCode());
        assertEquals(SoundGenerator.INPUT_CONFIRM, lastTone());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void openedByAnotherAppTellsAutoLanguageChange() {
        Device.settings(0, "en", "fr");
        List<Intent> toStart = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects the activity intent carried as the START_APP_INTENT extra of each
                // ACTION_START_ACTIVITY broadcast.
                toStart.add(intent.getParcelableExtra(WidgetLanguage.START_APP_INTENT));
            }
        }, new IntentFilter(WidgetLanguage.ACTION_START_ACTIVITY));

        // The other app's request comes back as one ACTION_START_ACTIVITY broadcast whose intent
        // is flagged as booted from another app.
        app.sendBroadcast(new Intent("jp.co.velralio.advop.langswitcher.OPEN_SELECT_WINDOW"));
        Device.await(() -> toStart.size() == 1);
        Intent open = toStart.get(0);
        assertTrue(open.getBooleanExtra(WidgetLanguageActivity.INTENT_BOOT_FROM_OTHERAPP, false));

        // The window is built from that exact intent, so the flag reaches it.
        WidgetLanguageActivity activity = Robolectric.buildActivity(WidgetLanguageActivity.class, open).setup().get();
        tap(shownGrid(activity, 2), 1);
        activity.findViewById(R.id.ib_ok).performClick();
        Device.await(activity::isFinishing);

        assertEquals(4, gateway.getLangCode());
        // After setting fr, the window starts AutoLanguageChangeService with the other-app action,
        // the case the service test covers at login.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoLanguageChangeService.class.getName(), started.getComponent().getClassName());
        assertEquals(AutoLanguageChangeService.INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP, started.getAction());
    }
}
