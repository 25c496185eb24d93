/*
 * Robolectric tests for the rules of the CertificationStatus singleton. A fresh instance is put in
 * place by reflection before each test. Helper methods build the setting and state bundles, and
 * load feeds them in setting-then-state order. Listener calls and broadcast replies arrive through
 * the main looper, so tests idle it before counting or checking. Ask replies come from receivers
 * registered for the ask actions, which put a reply in the result extras.
 */
package jp.co.velralio.advop.langswitcher.common;

import static jp.co.velralio.advop.langswitcher.common.CertificationStatus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The auth state's rules: guest, auth user, permissions, entry id, listeners and ask replies. */
@RunWith(RobolectricTestRunner.class)
public class CertificationStatusTest {
    private Application app;
    private CertificationStatus status;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A process starts with no auth state received.
        ReflectionHelpers.setStaticField(CertificationStatus.class, "mInstance",
                ReflectionHelpers.callConstructor(CertificationStatus.class));
        status = CertificationStatus.getInstance();
    }

    /**
     * Holds only the function-system bitmask; the same shape serves as a setting bundle and as a
     * state bundle.
     */
    private static Bundle sys(int sys) {
        Bundle bundle = new Bundle();
        bundle.putInt(AUTH_LIMIT_FUNC_SYS, sys);
        return bundle;
    }

    /**
     * The setting goes in before the state; the listener test shows that listeners are told only
     * once both have arrived.
     */
    private void load(int settingSys, Bundle state) {
        status.notifyUpdateCerSetting(app, sys(settingSys));
        status.notifyUpdateCerState(app, state);
    }

    /**
     * A state with a ticket: AUTH_TICKET_INFO_EXIST is 1 and the entry id is stored as a double.
     */
    private static Bundle user(int stateSys, double entryId) {
        Bundle state = sys(stateSys);
        state.putInt(AUTH_TICKET_INFO_EXIST, 1);
        state.putDouble(AUTH_TICKET_INFO_ENTRYID, entryId);
        return state;
    }

    @Test
    public void guestAndAuthUser() {
        // Before any bundle, the status is both guest and auth user, and the entry id is -1.
        assertFalse(status.isStatusReady());
        assertTrue(status.isGuest());
        assertTrue(status.isAuthUser());
        assertEquals(-1, status.getEntryId());
        // Nothing received yet: checks deny, they do not throw.
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_SDKJ, 7));
        assertFalse(status.isMachinAdminSettingEnable());

        // With LIMIT_AUTH_U in both bundles and no ticket, the status is a guest that is not an
        // auth user, and getEntryId stays -1.
        load(LIMIT_AUTH_U, sys(LIMIT_AUTH_U));
        assertTrue(status.isGuest());
        assertFalse(status.isAuthUser());
        assertTrue(status.isAuthAvailable());
        assertEquals(-1, status.getEntryId());

        // Adding a ticket with entry id 42 turns the guest into an auth user with entry id 42.
        load(LIMIT_AUTH_U, user(0, 42));
        assertFalse(status.isGuest());
        assertTrue(status.isAuthUser());
        assertEquals(42, status.getEntryId());
    }

    @Test
    public void machineManagementNeedsEveryRequestedBit() {
        // Even a request for no bits is denied before anything is loaded.
        assertFalse(status.canMachineManage(0));
        load(LIMIT_AUTH_U, sys(LIMIT_AUTH_U));
        assertFalse("guest", status.canMachineManage(LIMIT_ADMIN_M));

        // An auth user has what both the setting and the state enable.
        load(LIMIT_AUTH_U | LIMIT_ADMIN_M | LIMIT_ADMIN_D, user(LIMIT_ADMIN_M | LIMIT_ADMIN_N, 1));
        // Example: the setting enables M|D and the state M|N, which leaves M in both. M passes,
        // but M|D fails because D is absent from the state.
        assertTrue(status.canMachineManage(LIMIT_ADMIN_M));
        assertFalse(status.canMachineManage(LIMIT_ADMIN_M | LIMIT_ADMIN_D));
        assertTrue(status.canMachineManage(0));
        // The key is AUTH_LIMIT_FUNC_SYS, a comma and a value: for this load, 1 passes and 1000
        // fails.
        assertTrue(status.hasPermission(AUTH_LIMIT_FUNC_SYS + ",1", 0));
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_SYS + ",1000", 0));

        // Without authentication only the two service bits of the state count.
        load(0, sys(LIMIT_C_SERVICE));
        // The setting is 0, so there is no authentication. The request passes because C_SERVICE is
        // in the state, even though ADMIN_M is requested too; C_DESIGNER is not in the state and
        // fails.
        assertTrue(status.canMachineManage(LIMIT_ADMIN_M | LIMIT_C_SERVICE));
        assertFalse(status.canMachineManage(LIMIT_C_DESIGNER));
        load(0, sys(LIMIT_C_SERVICE | LIMIT_C_DESIGNER));
        // ADMIN_M alone names neither service bit, so it fails even with both service bits set in
        // the state.
        assertFalse(status.canMachineManage(LIMIT_ADMIN_M));
        assertTrue(status.canMachineManage(LIMIT_C_DESIGNER));
    }

    @Test
    public void functionAndProductPermissions() {
        Bundle state = user(LIMIT_ADMIN_D, 1);
        // In the state, 0 allows a function and 1 restricts it: COPY with 0 passes, SCAN with 1
        // fails, and FAX, which is absent, fails.
        state.putInt(AUTH_LIMIT_FUNC_COPY, 0);
        state.putInt(AUTH_LIMIT_FUNC_SCAN, 1);
        ArrayList<HashMap<String, Object>> products = new ArrayList<>();
        // Products are fed with Long ids and Integer enable flags. Id 7 gets 0 and passes, id 8
        // gets 1 and fails, and id 9, which is absent, fails.
        for (long id = 7; id <= 8; id++) {
            HashMap<String, Object> product = new HashMap<>();
            product.put(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID, id);
            product.put(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE, (int) (id - 7));
            products.add(product);
        }
        state.putSerializable(AUTH_LIMIT_FUNC_SDKJ, products);
        load(LIMIT_AUTH_U | LIMIT_ADMIN_D, state);

        assertTrue(status.hasPermission(AUTH_LIMIT_FUNC_COPY, 0));
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_SCAN, 0));
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_FAX, 0));
        assertTrue(status.hasPermission(AUTH_LIMIT_FUNC_SDKJ, 7));
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_SDKJ, 8));
        assertFalse(status.hasPermission(AUTH_LIMIT_FUNC_SDKJ, 9));

        // A set admin bit in the state is a restriction.
        assertTrue(status.isMachineAdmin());
        assertFalse(status.isDocAdmin());
    }

    @Test
    public void listenersAreToldOnceBothBundlesAreIn() {
        AtomicInteger told = new AtomicInteger();
        // ICerEventListener has a single method, so incrementAndGet serves as the listener and
        // counts each call.
        CertificationStatus.ICerEventListener listener = told::incrementAndGet;
        status.addListener(listener);
        status.notifyUpdateCerSetting(app, sys(LIMIT_AUTH_U));
        // Calls are posted to the main looper, so the looper is idled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, told.get());

        status.notifyUpdateCerState(app, sys(LIMIT_AUTH_U));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.get());

        // After removal, the first add, made while both bundles are in, makes one call, and the
        // duplicate add makes none, so the count goes from 1 to 2.
        status.removeListener(listener);
        status.addListener(listener);
        status.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, told.get());
    }

    @Test
    public void askRepliesReachTheStatus() {
        // The setting ask gets a successful reply; the state ask's reply has a false result, so
        // the status stays not ready.
        answer(CerStateReceiver.ACTION_CER_SETTING_ASK, LIMIT_AUTH_U, true);
        answer(CerStateReceiver.ACTION_CER_STATE_ASK, 0, false);
        status.sendRequestCerSetting(app);
        status.sendRequestCerState(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a reply without result is not used", status.isStatusReady());

        // The earlier false-result receiver stays registered, and this one answers the same ask
        // with a true result.
        answer(CerStateReceiver.ACTION_CER_STATE_ASK, LIMIT_AUTH_U, true);
        status.sendRequestCerState(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.isStatusReady());
        // The reply holds no ticket, so the now-ready status is a guest.
        assertTrue(status.isGuest());
    }

    /** The auth manager's reply to an ask, in the result extras. */
    private void answer(String ask, int sys, boolean result) {
        // Result extras come back only through an ordered broadcast, so these replies can reach
        // the status only when the send methods send the asks ordered.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = sys(sys);
                extras.putBoolean(ACC_RESULT, result);
                setResultExtras(extras);
            }
        }, new IntentFilter(ask));
    }
}
