/*
 * Tests for SprintRoamingApp, the Application to which the manifest receiver forwards every
 * broadcast. Each test sets a ServiceState on the default phone and sends a broadcast through
 * send(). That helper idles the main looper and returns the next activity the app started. The
 * tests then check which SprintRoamingAlert intent comes out, what is written to MotorolaSettings,
 * and the phone's roaming preference and data-roaming flags. They also follow the guard override
 * the app keeps in its "SprintRoamingApp" shared preferences, and the SYNC_ROAMING table that
 * turns the two voice flags into a CDMA roaming preference.
 */
package com.motorola.sprintroaming;

import static com.motorola.sprintroaming.Host.cdmaRoamingPreference;
import static com.motorola.sprintroaming.Host.idle;
import static com.motorola.sprintroaming.Host.put;
import static com.motorola.sprintroaming.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.ServiceState.RoamingType;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.Phone.DataRestrictionType;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.TelephonyIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SprintRoamingAppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Phone phone = PhoneFactory.getDefaultPhone();

    /**
     * Replaces the phone's whole service state: the registration state, then voice and data
     * roaming types set separately.
     */
    private void roam(int state, RoamingType voice, RoamingType data) {
        ServiceState ss = new ServiceState();
        ss.setState(state);
        ss.setVoiceRoamingType(voice);
        ss.setDataRoamingType(data);
        phone.setServiceState(ss);
    }

    /** The service state broadcast as the phone sends it, carrying the phone's state. */
    private Intent serviceStateChanged() {
        // fillInNotifierBundle writes the phone's current ServiceState into the extras, so the app
        // reads the same fields a real broadcast would carry.
        Bundle extras = new Bundle();
        phone.getServiceState().fillInNotifierBundle(extras);
        return new Intent(TelephonyIntents.ACTION_SERVICE_STATE_CHANGED).putExtras(extras);
    }

    private Intent send(Intent intent) {
        // Clearing first means the intent returned belongs to this broadcast alone, and null means
        // the broadcast started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app.sendBroadcast(intent);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private int override() {
        // Reads 0 when nothing is stored; otherwise the value is the ordinal of the
        // DataRestrictionType that was enabled while roaming on it.
        return app.getSharedPreferences("SprintRoamingApp", Context.MODE_PRIVATE)
                .getInt("data_raoming_guard_override", 0);
    }

    private static Intent call(String number) {
        return new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
    }

    @Test
    public void startCreatesTheAppWithTheDefaultPhone() {
        assertTrue(app instanceof SprintRoamingApp);
        // The test application is SprintRoamingApp itself and getInstance returns it, so
        // SprintRoamingReceiver's calls reach this object.
        assertSame(SprintRoamingApp.getInstance(), app);
        assertSame(phone, SprintRoamingApp.getPhone());
    }

    @Test
    public void roamingServiceStateOpensTheDataGuard() {
        // The guard only opens while the matching data-roaming setting is 1;
        // noGuardWhenDataRoamingOrItsGuardIsOff shows the 0 case.
        put("domestic_data_roaming_ui", 1);
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);

        Intent alert = send(serviceStateChanged());

        assertEquals(SprintRoamingAlert.class.getName(), alert.getComponent().getClassName());
        // Domestic data roaming gives guard type 1.
        assertEquals(1, alert.getIntExtra("DataGuardType", 0));
    }

    @Test
    public void eachRoamingTypeOpensItsOwnGuardOnceWhileInService() {
        put("domestic_data_roaming_ui", 1);
        put("international_data_roaming_ui", 1);
        put("gsm_data_roaming_ui", 1);

        roam(ServiceState.STATE_IN_SERVICE, RoamingType.INTERNATIONAL, RoamingType.INTERNATIONAL);
        // International roaming gives type 2. The app remembers that type while in service, so a
        // repeat broadcast opens nothing.
        assertEquals(2, send(serviceStateChanged()).getIntExtra("DataGuardType", 0));
        // The same type again is no change.
        assertNull(send(serviceStateChanged()));

        // The same service state on a GSM phone counts as a new type, 3, so a guard opens again.
        phone.setPhoneType(PhoneConstants.PHONE_TYPE_GSM);
        assertEquals(3, send(serviceStateChanged()).getIntExtra("DataGuardType", 0));

        // Out of service the type isn't saved, so the same roaming alerts once service is back.
        phone.setPhoneType(PhoneConstants.PHONE_TYPE_CDMA);
        roam(ServiceState.STATE_OUT_OF_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);
        assertNull(send(serviceStateChanged()));
        // A broadcast with no extras opens nothing either.
        assertNull(send(new Intent(TelephonyIntents.ACTION_SERVICE_STATE_CHANGED)));
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);
        assertEquals(1, send(serviceStateChanged()).getIntExtra("DataGuardType", 0));
    }

    @Test
    public void noGuardWhenDataRoamingOrItsGuardIsOff() {
        put("international_data_roaming_ui", 1);
        // With the international guard at 0, no alert opens even though its data roaming is on.
        // With domestic data roaming at 0, no alert opens even with the guard left unset.
        put("international_data_roaming_guard", 0);
        put("domestic_data_roaming_ui", 0);
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.INTERNATIONAL, RoamingType.INTERNATIONAL);
        assertNull(send(serviceStateChanged()));
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);
        assertNull(send(serviceStateChanged()));
    }

    @Test
    public void enablingDataWhileRoamingOverridesTheGuardUntilRoamingEnds() {
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);

        // The phone is roaming domestically, so enabling CDMA_DOMESTIC_ROAMING stores its ordinal
        // as the override and turns the phone's flag on right away.
        SprintRoamingApp.setDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING, true);
        assertEquals(DataRestrictionType.CDMA_DOMESTIC_ROAMING.ordinal(), override());
        assertTrue(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING));

        // Not roaming on that type: stored, but the guard keeps the phone's data off.
        SprintRoamingApp.setDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, true);
        // The _ui setting records the user's choice even when the phone's flag stays off.
        assertEquals(1, setting("international_data_roaming_ui"));
        assertFalse(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));

        // Once the phone stops roaming, the service state broadcast clears the override back to 0.
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.NOT_ROAMING, RoamingType.NOT_ROAMING);
        send(serviceStateChanged());
        assertEquals(0, override());
    }

    @Test
    public void outgoingCallWhileRoamingOpensTheCallGuard() {
        put("domestic_call_guard", 1);
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);

        // The call guard intent carries type 1, the number, and every other extra of the outgoing
        // call.
        Intent alert = send(call("5551234").putExtra("extra", "kept"));

        assertEquals(SprintRoamingAlert.class.getName(), alert.getComponent().getClassName());
        assertEquals(1, alert.getIntExtra("sprint_call_guard", 0));
        assertEquals("5551234", alert.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        assertEquals("kept", alert.getStringExtra("extra"));
    }

    @Test
    public void callGuardIsNeededOnlyForGuardedRoamingCallsWithANumber() {
        put("international_call_guard", 1);
        put("domestic_call_guard", 0);
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.INTERNATIONAL, RoamingType.INTERNATIONAL);

        // Only a real number on a guarded roaming type needs the guard. "911", a missing number,
        // and an intent already carrying sprint_call_guard all return false.
        assertTrue(SprintRoamingApp.isCallGuardNeeded(call("5551234")));
        assertFalse(SprintRoamingApp.isCallGuardNeeded(call("911")));
        assertFalse(SprintRoamingApp.isCallGuardNeeded(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)));
        assertFalse(SprintRoamingApp.isCallGuardNeeded(call("5551234").putExtra("sprint_call_guard", 2)));

        roam(ServiceState.STATE_IN_SERVICE, RoamingType.DOMESTIC, RoamingType.DOMESTIC);
        // With domestic_call_guard at 0, a domestic call is neither guarded nor sent to the alert.
        assertFalse(SprintRoamingApp.isCallGuardNeeded(call("5551234")));
        assertNull(send(call("5551234")));

        // A GSM phone is guarded by its own setting.
        phone.setPhoneType(PhoneConstants.PHONE_TYPE_GSM);
        put("gsm_voice_roaming_guard", 1);
        // On GSM, gsm_voice_roaming_guard decides, and the alert gets type 3.
        assertEquals(3, send(call("5551234")).getIntExtra("sprint_call_guard", 0));
    }

    @Test
    public void restoreWritesTheDefaults() {
        put("domestic_voice_roaming", 0);
        put("gsm_data_guard", 0);

        // RESTORE_ROAMING overwrites the stored values with the resource defaults.
        send(new Intent("com.motorola.sprintroaming.action.RESTORE_ROAMING"));

        assertEquals(app.getResources().getInteger(R.integer.def_domestic_voice_roaming),
                setting("domestic_voice_roaming"));
        assertEquals(app.getResources().getInteger(R.integer.def_gsm_data_guard),
                setting("gsm_data_guard"));
    }

    @Test
    public void syncSendsTheRoamingModeAndAlignsData() {
        // Both voice flags are 1, so sync sends preference 2 and also copies it to Settings.Global
        // "roaming_settings". Domestic data is on with its guard at 0, so sync turns the phone's
        // domestic flag on.
        put("domestic_voice_roaming", 1);
        put("international_voice_roaming", 1);
        put("domestic_data_roaming_ui", 1);
        put("domestic_data_roaming_guard", 0);
        put("international_data_roaming_ui", 1);
        // The phone's international flag is set first so the test can see sync turn it off again.
        phone.setDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, true);
        roam(ServiceState.STATE_IN_SERVICE, RoamingType.INTERNATIONAL, RoamingType.INTERNATIONAL);
        SprintRoamingApp.setDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, true);

        send(new Intent("com.motorola.sprintroaming.action.SYNC_ROAMING"));

        assertEquals(2, cdmaRoamingPreference());
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), "roaming_settings", -1));
        assertTrue(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING));
        // The guard is on again: the override is cleared.
        assertFalse(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));
        assertEquals(0, override());
    }

    @Test
    public void syncMapsTheVoiceFlagsToACdmaModeAndSendsOnlyAChange() {
        // Each row is domestic flag, international flag, then the expected preference. For
        // example, {1, 0, 5} puts domestic 1 and international 0, syncs, and the phone reads 5.
        int[][] flagsAndMode = {{1, 0, 5}, {0, 1, 6}, {0, 0, 0}, {1, 1, 2}};
        for (int[] row : flagsAndMode) {
            put("domestic_voice_roaming", row[0]);
            put("international_voice_roaming", row[1]);
            send(new Intent("com.motorola.sprintroaming.action.SYNC_ROAMING"));
            assertEquals(row[2], cdmaRoamingPreference());
        }

        // The last row already sent 2, so the stored flags are unchanged. Sync sends nothing, and
        // the phone keeps the 0 set here directly.
        phone.setCdmaRoamingPreference(0, null);
        send(new Intent("com.motorola.sprintroaming.action.SYNC_ROAMING"));
        assertEquals(0, cdmaRoamingPreference());
    }
}
