/*
 * Exercises the selection window's other paths against the CatsGateway stub on port 18305, reusing
 * the grid, tap and tone helpers of WidgetLanguageActivityTest. Device.settings supplies the
 * settings app's answer and switchable language list before each window opens. The tests cover a
 * refused code, a failed or missing list, OK on the current language, the back key and the
 * display-state broadcasts.
 */
package jp.co.velralio.advop.langswitcher;

import static jp.co.velralio.advop.langswitcher.WidgetLanguageActivityTest.lastTone;
import static jp.co.velralio.advop.langswitcher.WidgetLanguageActivityTest.shownGrid;
import static jp.co.velralio.advop.langswitcher.WidgetLanguageActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.view.KeyEvent;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import jp.co.velralio.advop.gateway.CatsGateway;

/** The selection window's refusals and failures, the unchanged choice, the keys and its display state. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLanguageActivityBranchesTest {
    private Application app;
    private CatsGateway gateway;

    @Before
    public void setUp() throws IOException {
        // English qualifiers make en the current language the grid starts on.
        RuntimeEnvironment.setQualifiers("en");
        app = RuntimeEnvironment.getApplication();
        gateway = CatsGateway.start(18305);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private ActivityController<WidgetLanguageActivity> open() {
        Intent click = new Intent(app, WidgetLanguageActivity.class).setAction("jp.co.velralio.advop.langswitcher.ACTION_CLICK");
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(WidgetLanguageActivity.class, click).setup();
    }

    @Test
    public void gatewayRefusingTheCodeKeepsTheWindowOpen() {
        // An unlisted code becomes GW code 0, which the gateway refuses.
        Device.settings(0, "en", "xx");
        WidgetLanguageActivity activity = open().get();
        // Position 1 is xx; the invalid tone marks the gateway's refusal, and the window stays
        // open.
        tap(shownGrid(activity, 2), 1);
        activity.findViewById(R.id.ib_ok).performClick();
        Device.await(() -> lastTone() == SoundGenerator.INVALIDITY);
        assertFalse(activity.isFinishing());
        assertEquals(0, gateway.getLangCode());
    }

    @Test
    public void failedOrMissingListFinishesWithInvalidTone() {
        // A result code of -1 marks the settings answer as failed, and the window finishes by
        // itself with the invalid tone.
        Device.settings(-1, "en", "fr");
        WidgetLanguageActivity failed = open().get();
        Device.await(failed::isFinishing);
        assertEquals(SoundGenerator.INVALIDITY, lastTone());

        // Counting the tones first shows the missing list adds exactly one tone of its own.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // The cast passes a null array, so the answer carries no LANGLIST extra at all.
        Device.settings(0, (String[]) null);
        WidgetLanguageActivity noList = open().get();
        Device.await(noList::isFinishing);
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(SoundGenerator.INVALIDITY, lastTone());
    }

    @Test
    public void okOnCurrentLanguageSendsNothing() {
        Device.settings(0, "en", "fr");
        WidgetLanguageActivity activity = open().get();
        shownGrid(activity, 2);
        // OK on en, which is already selected, sends no code, so the gateway stays at 0 while the
        // confirm tone plays and the window finishes.
        activity.findViewById(R.id.ib_ok).performClick();
        Device.await(activity::isFinishing);
        assertEquals(0, gateway.getLangCode());
        assertEquals(SoundGenerator.INPUT_CONFIRM, lastTone());
    }

    @Test
    public void backKeyIsSwallowedAndDisplayStateIsBroadcast() throws InterruptedException {
        List<Integer> disp = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the disp extra of each ACTION_DISPLAY_SWITCHER broadcast, or -1 when it
                // is missing.
                disp.add(intent.getIntExtra("disp", -1));
            }
        }, new IntentFilter("jp.co.velralio.advop.langswitcher.ACTION_DISPLAY_SWITCHER"));
        Device.settings(0, "en", "fr");
        ActivityController<WidgetLanguageActivity> controller = open();
        shownGrid(controller.get(), 2);

        // Back is consumed, returning true with the invalid tone, and does not close the window.
        assertTrue(controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(SoundGenerator.INVALIDITY, lastTone());
        assertFalse(controller.get().isFinishing());

        controller.pause();
        // By the time pause has run, two broadcasts have arrived, disp 0 then 1, and the window is
        // finishing.
        Device.await(() -> disp.size() == 2);
        assertEquals(List.of(0, 1), disp);
        assertTrue(controller.get().isFinishing());

        // The activity's mHandlerThread is read directly so that its end can be checked after
        // stop.
        HandlerThread sub = controller.get().mHandlerThread;
        controller.stop();
        // join waits up to 5 s; a thread still alive then fails the test.
        sub.join(5000);
        assertFalse("stop ends the sub thread", sub.isAlive());
    }
}
