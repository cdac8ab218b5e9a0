/*
 * Tests the binder that SprintRoamingService returns from onBind, as an AT command caller uses it.
 * Each transaction starts with the DESCRIPTOR interface token and an optional int argument, and
 * the reply is read after readException. Transactions run on a separate caller thread while the
 * test thread keeps idling the main looper, because the service gets its answers from the phone
 * through that looper. The codes exercised read and set the CDMA roaming mode, set and read all
 * guards, read the roaming indicator, and read a string from the "sprintextension" service. A
 * failed phone request, or a call made on the main thread itself, gives -1.
 */
package com.motorola.sprintroaming;

import static com.motorola.sprintroaming.Host.cdmaRoamingPreference;
import static com.motorola.sprintroaming.Host.idle;
import static com.motorola.sprintroaming.Host.preferredNetworkType;
import static com.motorola.sprintroaming.Host.put;
import static com.motorola.sprintroaming.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.ServiceState;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.Phone.DataRestrictionType;
import com.android.internal.telephony.PhoneFactory;
import com.sprint.extension.ISprintExtensionService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class SprintRoamingServiceTest {
    private static final String DESCRIPTOR = "com.qualcomm.atfwd.IAtCmdSprintService";
    private final Phone phone = PhoneFactory.getDefaultPhone();
    /**
     * The one extra thread stands in for the remote caller; stopCaller shuts it down after each
     * test.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private final IBinder binder = Robolectric.buildService(SprintRoamingService.class).create().get()
            .onBind(new Intent());

    @After
    public void stopCaller() {
        caller.shutdownNow();
    }

    /** A transaction as the AT command caller sends it, from its own thread. */
    private Parcel transact(int code, Integer arg) throws Exception {
        // The caller thread blocks inside transact until the service has the phone's reply, and
        // that reply only arrives once the main looper runs.
        Future<Parcel> reply = caller.submit(() -> {
            Parcel data = Parcel.obtain();
            Parcel out = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            if (arg != null) {
                data.writeInt(arg);
            }
            binder.transact(code, data, out, 0);
            out.setDataPosition(0);
            out.readException();
            return out;
        });
        // Alternates idling with a 5 ms wait until the reply is ready. Without the idle calls, the
        // phone's reply would never be delivered and the future would never complete.
        while (true) {
            idle();
            try {
                return reply.get(5, TimeUnit.MILLISECONDS);
            } catch (TimeoutException stillWaiting) {
                // the main looper has more to run
            }
        }
    }

    private int call(int code, Integer arg) throws Exception {
        return transact(code, arg).readInt();
    }

    @Test
    public void atCommandsReadAndSetTheCdmaRoamingMode() throws Exception {
        // Code 1 reads the mode, 0 before anything is set.
        assertEquals(0, call(1, null));

        // Code 2 with 1 returns 1 and restores the defaults. That sends roaming preference 5, also
        // written to "roaming_settings", and sets preferred network type 7.
        assertEquals(1, call(2, 1));

        // Defaults restored: domestic voice on, international off.
        assertEquals(5, cdmaRoamingPreference());
        assertEquals(5, Settings.Global.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "roaming_settings", -1));
        assertEquals(7, preferredNetworkType());
        assertEquals(1, call(1, null));

        // Code 2 with 0 sends preference 0 and network type 8, and code 1 then reads 0.
        assertEquals(1, call(2, 0));
        assertEquals(0, cdmaRoamingPreference());
        assertEquals(8, preferredNetworkType());
        assertEquals(0, call(1, null));
    }

    @Test
    public void failedPhoneOrMainThreadCallGivesNoMode() throws Exception {
        // With the radio off the phone requests fail: the read gives -1 and the set gives 0.
        phone.setRadioPower(false);
        assertEquals(-1, call(1, null));
        assertEquals(0, call(2, 1));
        phone.setRadioPower(true);

        // The same read made directly on the test's main thread cannot wait for the looper, and
        // answers -1.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        binder.transact(1, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(-1, reply.readInt());
    }

    @Test
    public void atCommandsSetAndReadAllGuards() throws Exception {
        put("domestic_data_roaming_ui", 1);
        // Code 3 with 0 turns every guard off and code 4 reads 0. Domestic data roaming is on (ui
        // 1), so the phone's domestic flag turns on.
        call(3, 0);
        assertEquals(0, call(4, null));
        assertEquals(0, setting("international_outgoingsms_guard"));
        assertTrue(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING));

        // Code 3 with 1 turns the guards back on, stores 1, and code 4 reads 1.
        call(3, 1);
        assertEquals(1, call(4, null));
        assertEquals(1, setting("domestic_data_roaming_guard"));
    }

    @Test
    public void atCommandReadsTheRoamingIndicator() throws Exception {
        ServiceState ss = new ServiceState();
        // Code 5 answers the CDMA roaming indicator from the phone's ServiceState as it is.
        ss.setCdmaRoamingIndicator(64);
        phone.setServiceState(ss);
        assertEquals(64, call(5, null));
    }

    @Test
    public void atCommandReadsTheMsidFromTheExtensionService() throws Exception {
        // With no "sprintextension" service registered, code 6 writes a null string.
        assertNull(transact(6, null).readString());

        // Robolectric's ServiceManager.addService keeps nothing; its shadow registers the service.
        ShadowServiceManager.addBinderService("sprintextension", ISprintExtensionService.class,
                new ISprintExtensionService.Stub() {
                    public String getString(int id) {
                        // The stub answers only id 35, so a non-null reply also shows that the
                        // service asks for that id.
                        return id == 35 ? "0001234567" : null;
                    }
                });
        assertEquals("0001234567", transact(6, null).readString());
    }
}
