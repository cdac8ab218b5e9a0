/*
 * Robolectric tests for SprintRoamingAlert. Each test starts the activity with either a
 * "DataGuardType" extra or a "sprint_call_guard" extra. It then reads the newest AlertDialog,
 * presses its buttons through Host, and checks the MotorolaSettings values, the phone's
 * data-roaming flags and any call the activity starts. The data guard tests also check the wake
 * lock, keyguard and tone the alert uses while it shows, and that the lock and keyguard are
 * released only once the activity stops.
 */
package com.motorola.sprintroaming;

import static com.motorola.sprintroaming.Host.idle;
import static com.motorola.sprintroaming.Host.press;
import static com.motorola.sprintroaming.Host.put;
import static com.motorola.sprintroaming.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.ServiceState;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.Phone.DataRestrictionType;
import com.android.internal.telephony.PhoneFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class SprintRoamingAlertTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Phone phone = PhoneFactory.getDefaultPhone();

    /**
     * Copies the extras into an explicit intent and runs the activity up to resumed. It then idles
     * the main looper so the dialog the activity posts exists before dialog() or message() is
     * called.
     */
    private static ActivityController<SprintRoamingAlert> show(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SprintRoamingAlert.class)
                .putExtras(extras);
        ActivityController<SprintRoamingAlert> alert =
                Robolectric.buildActivity(SprintRoamingAlert.class, intent).setup();
        idle();
        return alert;
    }

    /**
     * Types 1, 2 and 3 pick the domestic, international and GSM title and text, as
     * dataGuardTextFollowsTheType checks.
     */
    private static ActivityController<SprintRoamingAlert> dataGuard(int type) {
        return show(new Intent().putExtra("DataGuardType", type));
    }

    private static ActivityController<SprintRoamingAlert> callGuard(int type) {
        // Adds the number "5551234" and an unrelated "extra" so the tests can check that the
        // started call carries both.
        return show(new Intent().putExtra("sprint_call_guard", type)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234").putExtra("extra", "kept"));
    }

    private static AlertDialog dialog() {
        // Every show() creates a new dialog, so the latest one is always the alert of the activity
        // just started.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        // The text is read from the roaming_guard_msg view inside the dialog's custom layout, not
        // from a standard dialog message.
        return ((TextView) dialog().findViewById(R.id.roaming_guard_msg)).getText().toString();
    }

    /**
     * No button is pressed after this, yet the tests find the guard setting at 0. So ticking the
     * box alone writes the setting.
     */
    private static void neverDisplay() {
        ((CheckBox) dialog().findViewById(R.id.disable_roaming_guard)).setChecked(true);
    }

    private boolean keyguardEnabled() {
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // The tests read false while the alert is shown and true after it stops, and take that as
        // the alert holding the keyguard off.
        return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void dataGuardAsksAndYesEnablesData() {
        ActivityController<SprintRoamingAlert> alert = dataGuard(1);

        assertEquals("Domestic data roaming", shadowOf(dialog()).getTitle());
        assertEquals(app.getString(R.string.domestic_data_roaming_message), message());
        // Taken right after show(), so this is the lock the alert acquired.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertFalse(keyguardEnabled());
        // Exactly one tone is played when the alert appears.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // A pause and resume before the press must not break the dialog; the positive button still
        // works afterwards.
        alert.pause().resume();

        press(DialogInterface.BUTTON_POSITIVE);

        // For type 1, Yes stores 1 in domestic_data_roaming_ui and finishes the activity.
        assertEquals(1, setting("domestic_data_roaming_ui"));
        assertTrue(alert.get().isFinishing());
        // The lock and keyguard are only released on stop, so stop has to run before those two
        // assertions.
        alert.pause().stop();
        assertFalse(wakeLock.isHeld());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void dataGuardTextFollowsTheType() {
        dataGuard(2);
        assertEquals("International data roaming", shadowOf(dialog()).getTitle());
        assertEquals(app.getString(R.string.int_data_roaming_message), message());
        dataGuard(3);
        assertEquals("GSM data roaming", shadowOf(dialog()).getTitle());
        assertEquals(app.getString(R.string.gsm_data_message), message());
    }

    @Test
    public void yesWhileRoamingOnTheTypePassesTheGuardAndNoTurnsDataOff() {
        // The phone is roaming internationally on data, so type 2 matches the roaming in use. Yes
        // therefore reaches the phone's data flag instead of only being stored.
        ServiceState ss = new ServiceState();
        ss.setState(ServiceState.STATE_IN_SERVICE);
        ss.setDataRoamingType(ServiceState.RoamingType.INTERNATIONAL);
        phone.setServiceState(ss);

        dataGuard(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));

        dataGuard(2);
        // No stores 0 in international_data_roaming_ui and turns the phone's international data
        // roaming off.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, setting("international_data_roaming_ui"));
        assertFalse(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));
    }

    @Test
    public void neverDisplayTurnsTheDataGuardOff() {
        dataGuard(3);
        // Type 3 maps the never-display box to gsm_data_guard.
        neverDisplay();
        assertEquals(0, setting("gsm_data_guard"));
    }

    @Test
    public void callGuardOkPlacesTheCall() {
        ActivityController<SprintRoamingAlert> alert = callGuard(2);
        assertEquals("Roaming call", shadowOf(dialog()).getTitle());
        assertEquals(app.getString(R.string.int_roaming_call_guard_message), message());

        // OK starts ACTION_CALL_PRIVILEGED with a tel URI built from EXTRA_PHONE_NUMBER. It copies
        // the other extras across and finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);

        Intent call = shadowOf(alert.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL_PRIVILEGED, call.getAction());
        assertEquals(Uri.fromParts("tel", "5551234", null), call.getData());
        assertEquals("kept", call.getStringExtra("extra"));
        assertTrue(alert.get().isFinishing());
    }

    @Test
    public void callGuardCancelOnlyClosesAndNeverDisplayTurnsItOff() {
        // Set to 1 first, so the 0 read at the end shows that the box wrote it.
        put("domestic_call_guard", 1);
        ActivityController<SprintRoamingAlert> alert = callGuard(1);
        assertEquals(app.getString(R.string.domestic_roaming_call_guard_message), message());
        neverDisplay();
        press(DialogInterface.BUTTON_NEGATIVE);

        // Cancel starts no activity; it only finishes.
        assertNull(shadowOf(alert.get()).getNextStartedActivity());
        assertTrue(alert.get().isFinishing());
        assertEquals(0, setting("domestic_call_guard"));
    }

    @Test
    public void callGuardSurvivesRecreation() {
        ActivityController<SprintRoamingAlert> alert = callGuard(3);
        // After recreation the new activity shows the dialog again, and its OK still places the
        // call with the same number and extra.
        alert.recreate();
        idle();

        press(DialogInterface.BUTTON_POSITIVE);

        Intent call = shadowOf(alert.get()).getNextStartedActivity();
        assertEquals(Uri.fromParts("tel", "5551234", null), call.getData());
        assertEquals("kept", call.getStringExtra("extra"));
    }

    @Test
    public void alertWithoutAGuardTypeOrNumberCloses() {
        // An intent without any guard extra finishes at once, and so does a call guard without a
        // phone number.
        assertTrue(show(new Intent()).get().isFinishing());
        assertTrue(show(new Intent().putExtra("sprint_call_guard", 1)).get().isFinishing());
    }
}
