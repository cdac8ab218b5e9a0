/*
 * Tests for SprintRoamingGuardsSettings, the guard screen opened from the main roaming settings.
 * Each row is a checkbox that shows a MotorolaSettings guard value, and clicking it writes the new
 * value. The domestic data row also switches the phone's data-roaming flag. Forced flags and the
 * phone type decide which rows are enabled, and a "telephony.lteOnCdmaDevice" value of "0" removes
 * the GSM group.
 */
package com.motorola.sprintroaming;

import static com.motorola.sprintroaming.Host.checked;
import static com.motorola.sprintroaming.Host.click;
import static com.motorola.sprintroaming.Host.pref;
import static com.motorola.sprintroaming.Host.put;
import static com.motorola.sprintroaming.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemProperties;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.Phone.DataRestrictionType;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SprintRoamingGuardsSettingsTest {
    private final Phone phone = PhoneFactory.getDefaultPhone();

    /**
     * Builds a fresh activity each time, so the rows read the settings and phone type as they are
     * at that moment.
     */
    private static SprintRoamingGuardsSettings open() {
        return Robolectric.buildActivity(SprintRoamingGuardsSettings.class).setup().get();
    }

    @Test
    public void rowsShowAndStoreTheGuards() {
        // domestic_call_guard 0 shows the voice row unchecked. The international SMS row is
        // checked with nothing stored, so an unset guard shows as on.
        put("domestic_call_guard", 0);
        put("domestic_data_roaming_ui", 1);
        SprintRoamingSettings settings =
                Robolectric.buildActivity(SprintRoamingSettings.class).setup().get();
        click(settings, "roaming_guards_key");
        assertEquals(SprintRoamingGuardsSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SprintRoamingGuardsSettings screen = open();
        assertFalse(checked(screen, "domestic_voice_guard_key"));
        assertTrue(checked(screen, "domestic_data_guard_key"));
        assertTrue(checked(screen, "international_outgoingsms_guard_key"));

        click(screen, "domestic_voice_guard_key");
        assertEquals(1, setting("domestic_call_guard"));

        // Data roaming is on (ui 1), so turning the domestic data guard off writes 0 and lets the
        // phone's domestic data roaming on.
        click(screen, "domestic_data_guard_key");
        assertEquals(0, setting("domestic_data_roaming_guard"));
        assertTrue(phone.getDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING));

        click(screen, "international_outgoingsms_guard_key");
        assertEquals(0, setting("international_outgoingsms_guard"));
    }

    @Test
    public void forcedFlagsAndThePhoneTypeDecideWhichRowsAreEnabled() {
        // A forced flag of 1 disables its row. On a CDMA phone the GSM data row is disabled, and
        // on a GSM phone the domestic data row is disabled instead.
        put("domestic_call_guard_forced", 1);
        SprintRoamingGuardsSettings screen = open();
        assertFalse(pref(screen, "domestic_voice_guard_key").isEnabled());
        assertTrue(pref(screen, "domestic_data_guard_key").isEnabled());
        assertFalse(pref(screen, "gsm_data_guard_key").isEnabled());

        phone.setPhoneType(PhoneConstants.PHONE_TYPE_GSM);
        screen = open();
        assertFalse(pref(screen, "domestic_data_guard_key").isEnabled());
        assertTrue(pref(screen, "gsm_data_guard_key").isEnabled());
        click(screen, "gsm_data_guard_key");
        assertEquals(0, setting("gsm_data_guard"));
    }

    @Test
    public void cdmaOnlyDeviceHasNoGsmGuards() {
        assertNotNull(pref(open(), "gsm_guards_key"));
        // The property is read when the screen opens, so only the screen opened after this lacks
        // the GSM rows.
        SystemProperties.set("telephony.lteOnCdmaDevice", "0");
        SprintRoamingGuardsSettings screen = open();
        assertNull(pref(screen, "gsm_guards_key"));
        assertNull(pref(screen, "gsm_data_guard_key"));
    }
}
