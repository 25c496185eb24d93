package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Plays the Android host for the tests: runs started services as the system would, and waits. */
final class Device {
    private Device() {
    }

    /** Runs the main looper and waits (up to 10 s) until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Real time, not the looper's clock, which moves only when told.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Drains the main looper on each pass, since receivers and posted work run there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Short sleeps give other threads time between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Delivers every intent started for the service to its one instance, in order. */
    static <T extends Service> void deliverStarted(ServiceController<T> service, Class<T> type) {
        Intent intent;
        // Start ids count up from 1 on each call.
        int startId = 1;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // getNextStartedService consumes each intent, so intents for other services are
            // dropped, not re-queued.
            if (type.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, startId++);
            }
        }
    }

    /** The settings app: answers GET_SWITCHABLE_LANGUAGE with the result code and LANGLIST (none if null). */
    static void settings(int resultCode, String... langs) {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = new Bundle();
                // Null leaves LANGLIST out, which is not the same as an empty list.
                if (langs != null) {
                    extras.putStringArrayList("LANGLIST", new ArrayList<>(Arrays.asList(langs)));
                }
                setResultCode(resultCode);
                setResultExtras(extras);
            }
        }, new IntentFilter("jp.co.velralio.advop.settings2.GET_SWITCHABLE_LANGUAGE"));
    }
}
