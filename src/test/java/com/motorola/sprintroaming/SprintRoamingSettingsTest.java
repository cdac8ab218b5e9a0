/*
 * Tests for SprintRoamingSettings, the main roaming screen. It offers a roaming mode list, CDMA
 * voice and data checkboxes with an "Attention" warning, a GSM data box, a network selection list,
 * and menus that operator customization can remove. Each test sets the phone or MotorolaSettings,
 * opens the screen, and acts through Host's click, choose and press. It then checks the phone's
 * CDMA roaming preference and preferred network type, the stored settings, and the summaries,
 * checked states and enabled states of the preferences. The screen queries the phone
 * asynchronously, so every step idles the main looper before asserting.
 */
package com.motorola.sprintroaming;

import static com.motorola.sprintroaming.Host.cdmaRoamingPreference;
import static com.motorola.sprintroaming.Host.checked;
import static com.motorola.sprintroaming.Host.choose;
import static com.motorola.sprintroaming.Host.click;
import static com.motorola.sprintroaming.Host.idle;
import static com.motorola.sprintroaming.Host.pref;
import static com.motorola.sprintroaming.Host.preferredNetworkType;
import static com.motorola.sprintroaming.Host.press;
import static com.motorola.sprintroaming.Host.put;
import static com.motorola.sprintroaming.Host.resolver;
import static com.motorola.sprintroaming.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.preference.ListPreference;

import com.android.internal.telephony.IccCard;
import com.android.internal.telephony.IccCardConstants;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SprintRoamingSettingsTest {
    private final Phone phone = PhoneFactory.getDefaultPhone();

    /**
     * The extra idle lets the phone's answers to the screen's queries arrive, so the preferences
     * show the phone's values.
     */
    private static SprintRoamingSettings open() {
        SprintRoamingSettings screen =
                Robolectric.buildActivity(SprintRoamingSettings.class).setup().get();
        idle();
        return screen;
    }

    private static String value(SprintRoamingSettings screen, String key) {
        return ((ListPreference) pref(screen, key)).getValue();
    }

    @Test
    public void opensWithWhatThePhoneHolds() {
        // Preference 5 shows mode "2", domestic voice checked and international voice unchecked
        // but enabled. With domestic data ui 1, the CDMA summary reads "Domestic voice and data".
        // On a CDMA phone the GSM data box and network selection are disabled.
        phone.setCdmaRoamingPreference(5, null);
        put("domestic_data_roaming_ui", 1);

        SprintRoamingSettings screen = open();

        assertEquals("2", value(screen, "roaming_mode_key"));
        assertEquals("Automatic roaming (LTE/CDMA)", pref(screen, "roaming_mode_key").getSummary());
        assertTrue(checked(screen, "domestic_voice_key"));
        assertTrue(checked(screen, "domestic_data_key"));
        assertFalse(checked(screen, "international_voice_key"));
        assertTrue(pref(screen, "international_voice_key").isEnabled());
        assertEquals("Domestic voice and data", pref(screen, "cdma_roaming_settings_key").getSummary());
        assertFalse(pref(screen, "gsm_data_enable_key").isEnabled());
        assertFalse(pref(screen, "button_select_network_key").isEnabled());

        // Focus asks the phone again.
        phone.setCdmaRoamingPreference(0, null);
        // Gaining focus queries the phone again. Preference 0 now shows mode "1", "Home only", and
        // domestic voice unchecked and disabled.
        screen.onWindowFocusChanged(true);
        idle();
        assertEquals("1", value(screen, "roaming_mode_key"));
        assertEquals("Home only", pref(screen, "roaming_mode_key").getSummary());
        assertFalse(checked(screen, "domestic_voice_key"));
        assertFalse(pref(screen, "domestic_voice_key").isEnabled());
    }

    @Test
    public void roamingModeRestoresDefaultsAndSetsThePhone() {
        put("domestic_call_guard", 0);
        SprintRoamingSettings screen = open();

        // Choosing "3" restores the defaults, so domestic_call_guard goes back to 1. It also sets
        // network type 4 and preference 5. A ProgressDialog covers the wait and is closed once the
        // phone answers.
        choose(screen, "roaming_mode_key", "3");

        assertEquals(4, preferredNetworkType());
        assertEquals(5, cdmaRoamingPreference());
        assertEquals(1, setting("domestic_call_guard"));
        assertEquals("3", value(screen, "roaming_mode_key"));
        assertEquals("CDMA roaming", pref(screen, "roaming_mode_key").getSummary());
        assertTrue(checked(screen, "domestic_voice_key"));
        assertTrue(pref(screen, "domestic_voice_key").isEnabled());
        assertTrue(pref(screen, "roaming_mode_key").isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeOnlyKeepsTheSettingsAndTurnsRoamingOff() {
        phone.setCdmaRoamingPreference(2, null);
        SprintRoamingSettings screen = open();
        // Home only ("1") does not restore the defaults: domestic_call_guard stays 0, and the
        // phone gets preference 0.
        put("domestic_call_guard", 0);

        choose(screen, "roaming_mode_key", "1");

        assertEquals(0, cdmaRoamingPreference());
        assertEquals(0, setting("domestic_call_guard"));
        assertFalse(checked(screen, "domestic_voice_key"));
    }

    @Test
    public void restoreKeepsForcedSettings() {
        // Restoring keeps forced values and resets the others. With domestic voice forced at 0 and
        // international voice at its default 0, the flags map to preference 0.
        put("domestic_voice_roaming_forced", 1);
        put("domestic_voice_roaming", 0);
        put("international_call_guard_forced", 1);
        put("international_call_guard", 0);
        put("domestic_call_guard", 0);
        SprintRoamingSettings screen = open();

        choose(screen, "roaming_mode_key", "2");

        assertEquals(0, setting("domestic_voice_roaming"));
        assertEquals(0, setting("international_call_guard"));
        assertEquals(1, setting("domestic_call_guard"));
        assertEquals(0, cdmaRoamingPreference());
    }

    @Test
    public void gsmModeWithoutSimShowsTheNoSimDialog() {
        // With the SIM absent, choosing "0" shows the "No SIM card" dialog and the network type
        // reads 8 afterwards, not the 0 that networkSelectionSetsThePhoneAndClearsTheCdmaBoxes
        // gets with a SIM.
        phone.setIccCard(new IccCard(IccCardConstants.State.ABSENT));
        SprintRoamingSettings screen = open();

        choose(screen, "roaming_mode_key", "0");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No SIM card", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
        assertEquals(8, preferredNetworkType());
    }

    @Test
    public void globalModeSetsThePhoneAndResendsTheRoamingPreference() {
        // International voice is 1 before the choice. "7" restores the defaults first, so the
        // phone gets 5 and not the 2 that both flags on would give.
        put("international_voice_roaming", 1);
        SprintRoamingSettings screen = open();

        choose(screen, "roaming_mode_key", "7");

        assertEquals(7, preferredNetworkType());
        // Defaults restored first: domestic voice on, international off.
        assertEquals(5, cdmaRoamingPreference());
        assertEquals("Automatic", pref(screen, "roaming_mode_key").getSummary());
    }

    @Test
    public void voiceBoxWarnsThenStoresAndSendsTheRoamingPreference() {
        // Preference 6 leaves domestic voice unchecked. Checking it asks for confirmation, and OK
        // stores 1; with both flags then 1, the phone gets 2.
        phone.setCdmaRoamingPreference(6, null);
        SprintRoamingSettings screen = open();

        click(screen, "domestic_voice_key");
        assertEquals("Attention", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, setting("domestic_voice_roaming"));
        assertEquals(2, cdmaRoamingPreference());
        assertTrue(checked(screen, "domestic_voice_key"));
        assertEquals("Domestic and international voice", pref(screen, "cdma_roaming_settings_key").getSummary());
    }

    @Test
    public void voiceBoxesFollowTheModeTableAndCancelUnchecks() {
        // Unchecking domestic voice needs no warning. It sends 6, stores 0, and also clears
        // domestic data, which cannot stay on without voice.
        phone.setCdmaRoamingPreference(2, null);
        put("domestic_data_roaming_ui", 1);
        SprintRoamingSettings screen = open();

        click(screen, "domestic_voice_key");
        assertEquals(6, cdmaRoamingPreference());
        assertEquals(0, setting("domestic_voice_roaming"));
        assertEquals(0, setting("domestic_data_roaming_ui"));
        assertFalse(checked(screen, "domestic_data_key"));

        // Checking again shows the warning, and Cancel leaves the box unchecked, the setting 0 and
        // the phone at 6.
        click(screen, "domestic_voice_key");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(checked(screen, "domestic_voice_key"));
        assertEquals(0, setting("domestic_voice_roaming"));
        assertEquals(6, cdmaRoamingPreference());

        // Unchecking international voice too leaves both flags 0, so the phone gets 0.
        click(screen, "international_voice_key");
        assertEquals(0, cdmaRoamingPreference());
    }

    @Test
    public void dataBoxTurnsVoiceOnFirstAndWaitsForThePhone() {
        // Domestic voice is off at preference 6. Confirming domestic data first turns domestic
        // voice on, sending 2 and storing 1, then stores data ui 1. The guard is 0, so the phone's
        // domestic data flag turns on.
        phone.setCdmaRoamingPreference(6, null);
        put("domestic_data_roaming_guard", 0);
        SprintRoamingSettings screen = open();

        click(screen, "domestic_data_key");
        assertEquals("Attention", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, cdmaRoamingPreference());
        assertEquals(1, setting("domestic_voice_roaming"));
        assertEquals(1, setting("domestic_data_roaming_ui"));
        assertTrue(phone.getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING));
        assertTrue(checked(screen, "domestic_data_key"));

        // Unchecking data needs no warning; it stores 0 and turns the phone's flag off.
        click(screen, "domestic_data_key");
        assertEquals(0, setting("domestic_data_roaming_ui"));
        assertFalse(phone.getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING));
    }

    @Test
    public void dismissedDataWarningUnchecksTheBox() {
        phone.setCdmaRoamingPreference(2, null);
        SprintRoamingSettings screen = open();

        click(screen, "international_data_key");
        // Closing the warning without a button unchecks the box and writes nothing; -1 is Host's
        // value for an unset setting.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();

        assertFalse(checked(screen, "international_data_key"));
        assertEquals(-1, setting("international_data_roaming_ui"));
    }

    @Test
    public void gsmDataBoxEnablesGsmDataRoaming() {
        // A GSM phone with network type 3 enables the GSM data box. With gsm_data_guard at 0,
        // confirming it turns the phone's GSM roaming flag on.
        phone.setPhoneType(PhoneConstants.PHONE_TYPE_GSM);
        phone.setPreferredNetworkType(3, null);
        put("gsm_data_guard", 0);
        SprintRoamingSettings screen = open();
        assertTrue(pref(screen, "gsm_data_enable_key").isEnabled());

        click(screen, "gsm_data_enable_key");
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, setting("gsm_data_roaming_ui"));
        assertTrue(phone.getDataRoamingEnabled(Phone.DataRestrictionType.GSM_ROAMING));
    }

    @Test
    public void networkSelectionSetsThePhoneAndClearsTheCdmaBoxes() {
        phone.setCdmaRoamingPreference(2, null);
        SprintRoamingSettings screen = open();
        assertTrue(checked(screen, "domestic_voice_key"));
        // With a SIM, mode "0" sets network type 0 and enables network selection.
        choose(screen, "roaming_mode_key", "0");
        assertEquals(0, preferredNetworkType());

        // Network selection "0" sets type 1 with summary "2G only", and "1" sets type 2. Either
        // choice unchecks and disables all four CDMA boxes.
        choose(screen, "button_select_network_key", "0");

        assertEquals(1, preferredNetworkType());
        assertEquals("2G only", pref(screen, "button_select_network_key").getSummary());
        for (String key : new String[] {"domestic_voice_key", "domestic_data_key",
                "international_voice_key", "international_data_key"}) {
            assertFalse(key, checked(screen, key));
            assertFalse(key, pref(screen, key).isEnabled());
        }

        choose(screen, "button_select_network_key", "1");
        assertEquals(2, preferredNetworkType());
        assertEquals("3G only", pref(screen, "button_select_network_key").getSummary());
    }

    @Test
    public void operatorCustomizationRemovesMenus() {
        // HomeOnly "1" removes both menus and locks the mode list with summary "Home network
        // only".
        new DataProviderAdapter(resolver()).set("./Customization/RoamPreference/HomeOnly", "1");
        SprintRoamingSettings screen = open();
        assertNull(pref(screen, "roaming_cdma_menu_key"));
        assertNull(pref(screen, "roaming_gsm_menu_key"));
        assertFalse(pref(screen, "roaming_mode_key").isEnabled());
        assertEquals("Home network only", pref(screen, "roaming_mode_key").getSummary());

        new DataProviderAdapter(resolver()).set("./Customization/RoamPreference/HomeOnly", "0");
        // MenuDisplay "0" removes both menus but leaves the mode list enabled.
        new DataProviderAdapter(resolver()).set("./Customization/RoamPreference/MenuDisplay", "0");
        screen = open();
        assertNull(pref(screen, "roaming_cdma_menu_key"));
        assertNull(pref(screen, "roaming_gsm_menu_key"));
        assertTrue(pref(screen, "roaming_mode_key").isEnabled());

        // A MenuDisplay value other than "0" keeps the CDMA menu. With lteOnCdmaDevice "0" the GSM
        // menu is removed, and the mode list's second entry reads "Automatic".
        new DataProviderAdapter(resolver()).set("./Customization/RoamPreference/MenuDisplay", "x");
        SystemProperties.set("telephony.lteOnCdmaDevice", "0");
        screen = open();
        assertNotNull(pref(screen, "roaming_cdma_menu_key"));
        assertNull(pref(screen, "roaming_gsm_menu_key"));
        assertEquals("Automatic", ((ListPreference) pref(screen, "roaming_mode_key")).getEntries()[1]);
    }
}
