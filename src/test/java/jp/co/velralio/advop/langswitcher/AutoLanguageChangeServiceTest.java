/*
 * Drives AutoLanguageChangeService under Robolectric through the broadcasts the device's other
 * parts would send: the auth manager's login state, the launcher's customize completion and
 * settings' customize answers. Each user entry's language lives in an in-memory map behind the
 * personalization content uri, and the panel language reaches a CatsGateway stub on port 18305,
 * read back as a GW code. Each test starts as a guest, then logs users in and out; serve hands
 * started intents to the one service instance and loops until the expected code or stored language
 * appears.
 */
package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;

import jp.co.velralio.advop.gateway.CatsGateway;
import jp.co.velralio.advop.langswitcher.common.CertificationStatus;

/** Per-user language: the device's auth, launcher, settings and personalization play their parts. */
@RunWith(RobolectricTestRunner.class)
public class AutoLanguageChangeServiceTest {
    /**
     * Sent as AUTH_LIMIT_FUNC_SYS both in CER_SETTING, meaning authentication is on, and in a
     * guest CER_STATE.
     */
    static final int SYS_AUTH_ON = CertificationStatus.LIMIT_AUTH_U;
    /**
     * The AUTH_LIMIT_FUNC_SYS value a CER_STATE carries for a logged-in user.
     */
    static final int SYS_LOGGED_IN = 0;

    private Application app;
    private CatsGateway gateway;
    private ServiceController<AutoLanguageChangeService> service;
    /** The personalization provider's store: each user entry's language. */
    private final Map<Long, String> languages = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws IOException {
        // Each test starts in English, which the tests expect as the first user's language and as
        // the common one, GW code 3.
        setLocale("en");
        app = RuntimeEnvironment.getApplication();
        // Each test starts its own gateway stub on port 18305 and stops it in tearDown.
        gateway = CatsGateway.start(18305);
        // Only built here; create() runs later in startWithGuest, after the customize receivers
        // exist.
        service = Robolectric.buildService(AutoLanguageChangeService.class);
        // Registers the streams for entries 1 to 9; an entry missing from the map reads as an
        // empty stream.
        for (long entryId = 1; entryId <= 9; entryId++) {
            personalization(entryId);
        }
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    static void setLocale(String lang) {
        // Both the resource qualifiers and the JVM default locale change, so either way of reading
        // the current language agrees.
        RuntimeEnvironment.setQualifiers(lang);
        Locale.setDefault(new Locale(lang));
    }

    /** The personalization provider's stream for one user entry, read and written as bytes. */
    void personalization(long entryId) {
        Uri uri = Uri.parse("content://jp.co.velralio.advop.personalization.provider/language?entryId=" + entryId
                + "&encryption=false&location=emmc");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Each open builds a fresh stream from the map, so a read sees the latest stored value, or
        // nothing if none is stored.
        resolver.registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(languages.getOrDefault(entryId, "").getBytes(StandardCharsets.UTF_8)));
        // A write reaches the map only on close, replacing the entry's previous text.
        resolver.registerOutputStreamSupplier(uri, () -> new ByteArrayOutputStream() {
            @Override
            public void close() {
                languages.put(entryId, new String(toByteArray(), StandardCharsets.UTF_8));
            }
        });
    }

    /** Settings and the launcher answer the customize questions with enable. */
    void customize(boolean enable) {
        // Answers GET_USER_CUSTOMIZE by putting ENABLE into the result extras, the way a receiver
        // of an ordered broadcast answers.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getResultExtras(true).putBoolean("ENABLE", enable);
            }
        }, new IntentFilter(AutoLanguageChangeService.GET_USER_CUSTOMIZE));
        // Answers REQUEST_ENABLE_USER_CUSTOMIZE by broadcasting SET_ENABLE_USER_CUSTOMIZE with the
        // same ENABLE value.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent("jp.co.velralio.advop.langswitcher.SET_ENABLE_USER_CUSTOMIZE").putExtra("ENABLE", enable));
            }
        }, new IntentFilter("jp.co.velralio.advop.langswitcher.REQUEST_ENABLE_USER_CUSTOMIZE"));
    }

    /** The auth manager's CER_SETTING (authentication on) and a CER_STATE for the user, or the guest. */
    void auth(boolean setting, long entryId) {
        // With setting false only the CER_STATE goes out, as for the logins and logouts after the
        // first guest state.
        if (setting) {
            Intent cerSetting = new Intent("jp.co.velralio.advop.auth.CER_SETTING");
            cerSetting.putExtra(CertificationStatus.AUTH_LIMIT_FUNC_SYS, SYS_AUTH_ON);
            app.sendBroadcast(cerSetting);
        }
        Intent cerState = new Intent("jp.co.velralio.advop.auth.CER_STATE");
        // A negative entry id means the guest: authentication on and no ticket; otherwise logged
        // in with a ticket for that entry, whose id travels as a double.
        cerState.putExtra(CertificationStatus.AUTH_LIMIT_FUNC_SYS, entryId < 0 ? SYS_AUTH_ON : SYS_LOGGED_IN);
        cerState.putExtra(CertificationStatus.AUTH_TICKET_INFO_EXIST, entryId < 0 ? 0 : 1);
        cerState.putExtra(CertificationStatus.AUTH_TICKET_INFO_ENTRYID, (double) entryId);
        app.sendBroadcast(cerState);
    }

    /** Runs what was started for the service until the condition holds. */
    void serve(BooleanSupplier condition) {
        // Each pass first delivers the intents started since the last pass, so commands the
        // service starts for itself run before the condition is checked.
        Device.await(() -> {
            Device.deliverStarted(service, AutoLanguageChangeService.class);
            return condition.getAsBoolean();
        });
    }

    void startWithGuest(boolean enable) {
        customize(enable);
        // The customize receivers are registered before create(), so any customize query the
        // service makes while starting is answered.
        service.create();
        auth(true, -1);
        // Waits until the guest state is recorded and the customize flag matches the value the
        // receivers answered.
        serve(() -> CertificationStatus.getInstance().isGuest() && AutoLanguageChangeService.isUserCustomizeEnable() == enable);
    }

    void completeUserCustomize() {
        // The launcher's signal that the customize step is done; the tests send it after each
        // login or logout before waiting on the gateway.
        app.sendBroadcast(new Intent("com.android.launcher.action.COMPLETE_USER_CUSTOMIZE"));
    }

    @Test
    public void loginSetsUsersLanguageAndLogoutRestoresCommon() {
        // User 5 has fr stored, which LangConvertTable maps to GW code 4.
        languages.put(5L, "fr");
        startWithGuest(true);

        auth(false, 5);
        completeUserCustomize();
        serve(() -> gateway.getLangCode() == 4);
        // Once the login is handled, the restriction on moving the system up is lifted again.
        assertFalse(CertificationStatus.getInstance().isMovingSystemUpRistricted());

        // The gateway changed the panel language; the user's is saved at logout, then the common one is set.
        setLocale("fr");
        // After logout, code 3 is en, the common language the test began with.
        auth(false, -1);
        completeUserCustomize();
        serve(() -> gateway.getLangCode() == 3);
        // The panel's fr was read back and written to user 5's entry.
        assertEquals("fr", languages.get(5L));
    }

    @Test
    public void appOfflineAskIsHeldUntilTheLoginIsHandled() {
        languages.put(6L, "fr");
        startWithGuest(true);
        auth(false, 6);
        // The login raises the restriction; the offline asks below are sent while it holds.
        Device.await(() -> CertificationStatus.getInstance().isMovingSystemUpRistricted());

        WidgetLanguageApplication application = (WidgetLanguageApplication) app;
        // Any app may send these without extras; the receiver goes on.
        app.sendBroadcast(new Intent(WidgetLanguageApplication.APPLI_OFFLINE_ASK));
        app.sendBroadcast(new Intent(WidgetLanguageApplication.APPLI_OFFLINE_RESULT));
        // Of the three broadcasts only this ask carries an extra; after it the application is
        // expected to report the ask as held.
        app.sendBroadcast(new Intent(WidgetLanguageApplication.APPLI_OFFLINE_ASK).putExtra("MODE_DETAIL", 2));
        Device.await(application::isAppOfflineAsked);
        // Serving the started login intent clears the held ask; then fr is set as code 4 and the
        // restriction is gone.
        serve(() -> !application.isAppOfflineAsked());
        assertEquals(4, gateway.getLangCode());
        assertFalse(CertificationStatus.getInstance().isMovingSystemUpRistricted());
    }

    @Test
    public void restrictionLastsTwoSecondsAndNeedsPerUserLanguage() {
        startWithGuest(true);
        // A change of the auth state resource raises the restriction by itself, without any login.
        app.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.AuthCerStateInfo"));
        // The receiver's thread sets the flag, then posts the release: wait for both before the clock moves.
        Device.await(() -> CertificationStatus.getInstance().isMovingSystemUpRistricted()
                && !Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()));
        // Advancing the main looper's clock by 2000 ms runs the posted release, so the restriction
        // ends after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(CertificationStatus.getInstance().isMovingSystemUpRistricted());

        // With per-user customize switched off by this broadcast, the login below must leave the
        // restriction down.
        app.sendBroadcast(new Intent(AutoLanguageChangeService.NOTIFY_USER_CUSTOMIZE).putExtra("ENABLE", false));
        Device.await(() -> !AutoLanguageChangeService.isUserCustomizeEnable());
        auth(false, 7);
        // The receiver's thread stores the login before it updates the flag; it is done once it starts the service.
        Device.await(() -> CertificationStatus.getInstance().isAuthUser() && shadowOf(app).peekNextStartedService() != null);
        assertFalse(CertificationStatus.getInstance().isMovingSystemUpRistricted());
    }

    @Test
    public void usersAndLocaleChangesSaveTheirLanguages() {
        languages.put(2L, "fr");
        startWithGuest(true);
        // Nothing stored: the current language becomes the user's.
        auth(false, 1);
        completeUserCustomize();
        // Stored as en, since the test's locale is English.
        serve(() -> "en".equals(languages.get(1L)));

        setLocale("de");
        // A locale change delivered as a service command is saved as the signed-in user's
        // language.
        app.startService(new Intent(Intent.ACTION_LOCALE_CHANGED).setClass(app, AutoLanguageChangeService.class));
        serve(() -> "de".equals(languages.get(1L)));

        // Another user: the first one's language is saved, the new one's set.
        auth(false, 2);
        // User 1's entry is cleared so that the check below shows the switch to user 2 saves it
        // again.
        languages.remove(1L);
        completeUserCustomize();
        // Code 4 is user 2's fr.
        serve(() -> gateway.getLangCode() == 4);
        assertEquals("de", languages.get(1L));

        // Nobody signed in: a locale change is the common language.
        auth(false, -1);
        completeUserCustomize();
        // Back to the common language, en, as code 3.
        serve(() -> gateway.getLangCode() == 3);
        setLocale("it");
        app.startService(new Intent(Intent.ACTION_LOCALE_CHANGED).setClass(app, AutoLanguageChangeService.class));
        // With nobody signed in, the common language is kept in the COMMON_LANGUAGE preferences
        // under a key of the same name.
        SharedPreferences common = app.getSharedPreferences("COMMON_LANGUAGE", Context.MODE_PRIVATE);
        serve(() -> "it".equals(common.getString("COMMON_LANGUAGE", "")));
    }

    @Test
    public void languageSetFromAnotherAppIsKeptAtLogin() {
        languages.put(3L, "fr");
        startWithGuest(true);
        app.startService(new Intent(app, AutoLanguageChangeService.class)
                .setAction(AutoLanguageChangeService.INTENT_INTERNAL_CHANGE_LANG_FROM_OTHERAPP));
        auth(false, 3);
        completeUserCustomize();
        // The login stores the current en as user 3's language instead of applying the stored fr.
        serve(() -> "en".equals(languages.get(3L)));
        // The gateway still reads 0, the value it has when no language was sent.
        assertEquals(0, gateway.getLangCode());
    }
}
