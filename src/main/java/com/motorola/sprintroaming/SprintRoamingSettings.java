/*
 * Lets the user pick the radio network mode and the CDMA voice and data roaming options. Each
 * choice is written to system settings and also sent to the modem through asynchronous Phone
 * requests. onCreate builds the preference tree, reads two OMA DM values that can remove whole
 * menu groups, and seeds the roaming-mode list from the stored preferred network mode. Clicks and
 * list changes flow through onPreferenceTreeClick and onPreferenceChange, which may show warning
 * dialogs, update settings and send setPreferredNetworkType or setCdmaRoamingPreference. The inner
 * MyHandler receives the modem replies, reconciles them with the stored settings and redraws the
 * controls. mSetPrefModeInProgress marks an outstanding set request and holds back the refresh
 * query that focus changes and onResume would otherwise send.
 */
package com.motorola.sprintroaming;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.android.internal.telephony.IccCardConstants;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.provider.MotorolaSettings;

/**
 * Registers itself as the change listener for the roaming-mode list and the network-select list.
 * Checkbox toggles do not use this listener; they are handled in onPreferenceTreeClick.
 */
public class SprintRoamingSettings extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    /**
     * Copies the application-wide debug switch; every log call in this class is gated on it.
     */
    private static final boolean DBG = SprintRoamingApp.DBG;
    private ListPreference mButtonRoamMode;
    private PreferenceScreen mButtonCdmaRoamSettings;
    private PreferenceScreen mButtonCarrierSelKey;
    private PreferenceScreen mButtonApnOption;
    /**
     * Starts at 1 and is overwritten from OMA DM in onCreate; a value of 0 removes both the CDMA
     * and the GSM roaming groups from the screen.
     */
    private int mIsRoamingSettingsMenuDisplay = 1;
    /**
     * Starts at 0 and is overwritten from OMA DM; a value of 1 removes both roaming groups and
     * locks the roaming-mode list with the home-only summary.
     */
    private int mIsRoamingSettingsHomeOnly = 0;
    /**
     * True only when the system property telephony.lteOnCdmaDevice reads exactly 0; an unset
     * property defaults to 1, which gives false.
     */
    private boolean mIsCDMAOnly;

    private Phone mPhone;
    private MyHandler mHandler;
    private Context mContext;

    /**
     * Set right after a set request is sent to the modem and cleared when its reply arrives; while
     * it is true, onResume and onWindowFocusChanged do not re-query the preferred network type.
     */
    private boolean mSetPrefModeInProgress = false;
    /**
     * Tells handleSetCdmaRoamingPreference to turn on domestic data roaming once the voice roaming
     * change it was waiting on succeeds; that handler clears it whether the request succeeded or
     * not.
     */
    private boolean mSetDomesticDataRoaming = false;
    /**
     * Same as the domestic flag above, but for international data roaming.
     */
    private boolean mSetInternationalDataRoaming = false;
    /**
     * Holds the roaming-mode list value captured when the list is opened; it stays -1 until a
     * numeric value has been parsed.
     */
    private int mPreRoamingSelection = -1;
    /**
     * Set when a list change starts a network switch; once handleSetPreferredNetworkTypeResponse
     * sees mode 8 or 4 applied, it resends the CDMA roaming preference and clears this flag.
     */
    private boolean mSetCdmaRoaming = false;

    private AlertDialog mNoSIMDialog = null;
    private CheckBoxPreference mButtonDomesticVoiceKey;
    private CheckBoxPreference mButtonDomesticDataKey;
    private CheckBoxPreference mButtonInternationalVoiceKey;
    private CheckBoxPreference mButtonInternationalDataKey;
    private PreferenceScreen mButtonRoamingGuardsKey;
    private AlertDialog mVoiceRoamingDialog = null;
    private AlertDialog mDataRoamingDialog = null;
    /**
     * Current index of the network-select list (0, 1 or 2, matching selectNWSummary); starts at 2,
     * and handleNetworkPreferenceChange ignores a pick equal to it.
     */
    private int mSelectedNetwork = 2;
    /**
     * Last CDMA roaming mode computed or applied: 2 when both voice roaming flags are on, 5
     * domestic only, 6 international only, 0 neither; it is sent to the modem and mirrored into
     * the roaming_settings key.
     */
    private int mStatusCdmaRoamingMode;
    private CheckBoxPreference mGsmDataEnableKey;
    private ListPreference mButtonSelectNetwork;

    /**
     * A list value equal to this takes the direct mode-switch path in onPreferenceChange, like
     * value 0, instead of the CDMA path; map2g3gNetworkMode also returns it for unmatched modes.
     * It changes from 7 to 10 when the global-phone feature flag is set.
     */
    private int mGlobalNetworkMode = 7;
    /**
     * Holds the dialog built by constructDialog for the pending network switch; it is null when
     * the target mode falls in the switching category, and it is dismissed when the set reply
     * arrives.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Indexed directly by the network-select value in setPreferredNetworkUI, so that value must be
     * 0, 1 or 2; map2g3gValue only ever returns one of these three.
     */
    private static final int[] selectNWSummary = {
            R.string.select_network_2g_summary,
            R.string.select_network_3g_summary,
            R.string.select_network_automatic_summary,
    };
    /**
     * Reset to false before each warning dialog is shown and set true only by its OK button; the
     * dismiss listener clears the checkbox tick unless this is true, so closing the dialog by back
     * or outside touch undoes the tick just as Cancel does.
     */
    private boolean mOkClicked;

    /**
     * Runs after a CheckBoxPreference has already flipped its own state, so isChecked() here gives
     * the new value. Turning a box on goes through a warning dialog that either commits the change
     * or clears the tick again; turning a box off commits at once. Each handled preference returns
     * true.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // The list's real change arrives later in onPreferenceChange; here only the value showing
        // before the choice dialog opens is recorded.
        if (preference == mButtonRoamMode) {
            String selectValue = mButtonRoamMode.getValue();
            // set the selection as previous selection when
            // onPreferenceChange() handle
            if (selectValue != null) {
                try {

                    // A non-numeric value leaves the previous selection, or -1, in place.
                    mPreRoamingSelection = Integer.valueOf(selectValue);
                } catch (NumberFormatException nfe) {
                }
            }
            if (DBG) {
                log("mPreRoamingSelection = " + mPreRoamingSelection);
            }
            return true;
        } else if (preference == mButtonCdmaRoamSettings) {// do nothing
            return true;
        } else if (preference == mButtonDomesticVoiceKey) {
            // Ticking domestic voice needs confirmation. Unticking writes the flag as 0 at once,
            // re-sends the CDMA roaming mode and, because data roaming follows voice here, also
            // turns domestic data roaming off.
            if (mButtonDomesticVoiceKey.isChecked()) {
                mOkClicked = false;
                displayVoiceRoamingWarningDialog(false);
            } else {
                MotorolaSettings.Global.putInt(mContext.getContentResolver(),
                        "domestic_voice_roaming", 0);
                // Recomputes the CDMA roaming mode from both voice flags, so the flag must be
                // written before this call; with domestic now 0 and international 1, for example,
                // the mode becomes 6.
                setCdmaRoamingPreference();

                // Domestic data is cleared only if it was ticked, which avoids an extra write to
                // the data roaming setting.
                if (mButtonDomesticDataKey.isChecked()) {
                    mButtonDomesticDataKey.setChecked(false);
                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, 0);
                }
            }
            return true;
        } else if (preference == mButtonDomesticDataKey) {
            // When domestic voice is off, the dialog's OK turns voice on first and defers the data
            // change until the modem accepts the new roaming mode.
            if (mButtonDomesticDataKey.isChecked()) {
                mOkClicked = false;
                displayDataRoamingWarningDialog(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING);
            } else {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, 0);
            }

            return true;
        } else if (preference == mButtonInternationalVoiceKey) {
            // Same flow as the domestic voice box, for the international voice flag.
            if (mButtonInternationalVoiceKey.isChecked()) {
                mOkClicked = false;
                if (DBG) {
                    log("mButtonInternationalVoiceKey.isChecked(), clicked, before displayVoiceRoamingWarningDialog");
                }
                displayVoiceRoamingWarningDialog(true);
            } else {
                if (DBG) {
                    log("mButtonInternationalVoiceKey.is not Checked");
                }
                MotorolaSettings.Global
                        .putInt(mContext.getContentResolver(),
                                "international_voice_roaming",
                                0);
                setCdmaRoamingPreference();
                // International data is turned off together with international voice, just as the
                // domestic pair is handled.
                if (mButtonInternationalDataKey.isChecked()) {
                    mButtonInternationalDataKey.setChecked(false);
                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                            0);
                }
            }

            return true;
        } else if (preference == mButtonInternationalDataKey) {
            // Same as the domestic data box, for the international restriction type.
            if (mButtonInternationalDataKey.isChecked()) {
                mOkClicked = false;
                displayDataRoamingWarningDialog(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING);
            } else {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                        0);
            }

            return true;
        } else if (preference == mGsmDataEnableKey) {

            // GSM data roaming has no voice dependency: OK in the dialog only sets the GSM data
            // setting.
            if (mGsmDataEnableKey.isChecked()) {
                //user select enable data, then set prefrence
                mOkClicked = false;
                displayDataRoamingWarningDialog(Phone.DataRestrictionType.GSM_ROAMING);

            } else {
                //disable data,just change the value
                changeDataRomingValue(Phone.DataRestrictionType.GSM_ROAMING, 0);
            }

            return true;

        } else if (preference == mButtonSelectNetwork) {
            // Network key handle in PreferenceChangeListener
            return true;
        }

        // Any preference not matched above (such as the carrier selection, APN or roaming guards
        // screens) reaches this point.
        if (DBG)
            log("onPreferenceTreeClick no handle");

        // The whole screen stays disabled until onResume runs, which sets it enabled again when
        // the user comes back.
        preferenceScreen.setEnabled(false);

        return false;
    }
    /**
     * Builds the preference screen, removes groups according to the OMA DM flags and the device
     * type, and shows the roaming-mode list from the stored preferred network mode. The modem
     * itself is not queried here; onResume and onWindowFocusChanged do that.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // All settings reads and writes below go through the phone's context rather than the
        // activity's.
        mPhone = PhoneFactory.getDefaultPhone();
        mContext = mPhone.getContext();
        // Created on the main thread, so every modem reply posted to it is handled on the UI
        // thread.
        mHandler = new MyHandler();

        addPreferencesFromResource(R.xml.sprint_roaming_settings);
        PreferenceScreen prefSet = getPreferenceScreen();

        if (prefSet != null) {
            mButtonRoamMode = (ListPreference) prefSet
                    .findPreference("roaming_mode_key");
            if (mButtonRoamMode != null) {
                mButtonRoamMode.setOnPreferenceChangeListener(this);
            }

            mButtonCdmaRoamSettings = (PreferenceScreen) prefSet
                    .findPreference("cdma_roaming_settings_key");

            mButtonDomesticVoiceKey = (CheckBoxPreference) prefSet
                    .findPreference("domestic_voice_key");
            mButtonDomesticDataKey = (CheckBoxPreference) prefSet
                    .findPreference("domestic_data_key");
            mButtonInternationalVoiceKey = (CheckBoxPreference) prefSet
                    .findPreference("international_voice_key");
            mButtonInternationalDataKey = (CheckBoxPreference) prefSet
                    .findPreference("international_data_key");
            mButtonRoamingGuardsKey = (PreferenceScreen) prefSet
                    .findPreference("roaming_guards_key");

            mButtonSelectNetwork = (ListPreference) prefSet
                    .findPreference("button_select_network_key");
            mGsmDataEnableKey = (CheckBoxPreference) prefSet
                    .findPreference("gsm_data_enable_key");

            mButtonCarrierSelKey = (PreferenceScreen) prefSet
                    .findPreference("button_carrier_sel_key");

            mButtonApnOption = (PreferenceScreen) findPreference("button_apn_key");

            // Must run before the removal checks below, since it sets the two flags they test.
            getOmadmRoamingSettings();
            mIsCDMAOnly = SystemProperties.getInt(
                    "telephony.lteOnCdmaDevice", 1) == 0;
            // Removes the CDMA roaming group. Nulling mButtonCdmaRoamSettings is what later code
            // checks before touching the four roaming checkboxes.
            if ((mIsRoamingSettingsHomeOnly == 1)
                    || (mIsRoamingSettingsMenuDisplay == 0)) {

                PreferenceGroup pg = (PreferenceGroup) prefSet
                        .findPreference("roaming_cdma_menu_key");

                if (pg != null) {
                    pg.removeAll();
                    prefSet.removePreference(pg);
                    mButtonCdmaRoamSettings = null;
                    mButtonRoamingGuardsKey = null;
                }
            }
            // The GSM group is removed under the same OMA DM conditions and also on CDMA-only
            // devices; its four fields are nulled so the later null checks skip them.
            if ((mIsRoamingSettingsHomeOnly == 1)
                    || (mIsRoamingSettingsMenuDisplay == 0) || mIsCDMAOnly) {

                PreferenceGroup pg = (PreferenceGroup) prefSet
                        .findPreference("roaming_gsm_menu_key");

                if (pg != null) {
                    pg.removeAll();
                    prefSet.removePreference(pg);
                    mGsmDataEnableKey = null;
                    mButtonCarrierSelKey = null;
                    mButtonApnOption = null;
                    mButtonSelectNetwork = null;
                }
            }

            // The listener is attached only after the removal step, so it is never set on a list
            // that was removed.
            if (mButtonSelectNetwork != null) {
                mButtonSelectNetwork.setOnPreferenceChangeListener(this);
            }

            if (mButtonRoamMode != null) {
                if (mIsRoamingSettingsHomeOnly == 1) {
                    mButtonRoamMode
                            .setSummary(R.string.network_settings_home_only);
                    mButtonRoamMode.setEnabled(false);
                } else {
                    // CDMA-only devices replace both the labels and the values. With the
                    // global-phone feature only the values are replaced, and mGlobalNetworkMode
                    // becomes 10 so later comparisons use the new global value.
                    if (mIsCDMAOnly) {
                        mButtonRoamMode
                                .setEntryValues(R.array.cdma_rm_system_select_values);
                        mButtonRoamMode
                                .setEntries(R.array.cdma_rm_system_select_choices);
                    } else {
                        if (getResources().getBoolean(
                                R.bool.ftr_lte_global_phone)) {
                            mGlobalNetworkMode = 10;
                            mButtonRoamMode
                                    .setEntryValues(R.array.sprint_rm_system_select_values_lte_global);

                        }
                    }

                    // update network roam mode ui
                    int settingsNetworkMode = Settings.Global.getInt(
                            mContext.getContentResolver(),
                            Settings.Global.PREFERRED_NETWORK_MODE,
                            0);
                    // Enables either the CDMA or the GSM controls to match the stored mode before
                    // the list value is set.
                    displaySettingsPerNetworkMode(settingsNetworkMode);

                    // The list shows the group value rather than the raw mode: stored 3 gives "0",
                    // 5 gives "4", 8 gives "8" and 7 gives the global value.
                    mButtonRoamMode.setValue(Integer
                            .toString(map2g3gNetworkMode(settingsNetworkMode)));
                }
            }
        }
    }
    /**
     * Each window focus change, gained or lost, asks the modem for its preferred network type
     * unless a set request is still pending; the reply lands in
     * handleGetPreferredNetworkTypeResponse.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (DBG) {
            log("onWindowFocusChanged(" + hasFocus + ")..., mSetPrefModeInProgress = "
                    + mSetPrefModeInProgress);
        }

        if (!mSetPrefModeInProgress) {
            mPhone.getPreferredNetworkType(mHandler
                    .obtainMessage(MyHandler.MESSAGE_GET_PREFERRED_NETWORK_TYPE));
        }
    }
    /**
     * Dismisses and drops any of the three alert dialogs that are still showing, so that their
     * windows do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (DBG) {
            log("Enter onDestory");
        }
        super.onDestroy();

        // stop alell dialog
        if (mNoSIMDialog != null) {
            mNoSIMDialog.dismiss();
            mNoSIMDialog = null;
        }
        if (mVoiceRoamingDialog != null) {
            mVoiceRoamingDialog.dismiss();
            mVoiceRoamingDialog = null;
        }
        if (mDataRoamingDialog != null) {
            mDataRoamingDialog.dismiss();
            mDataRoamingDialog = null;
        }
    }
    /**
     * Re-enables the screen that onPreferenceTreeClick may have disabled, applies the home-only
     * lock again, and re-queries the modem unless a set is pending.
     */
    @Override
    protected void onResume() {
        if (DBG) {
            log("Enter onResume");
        }
        super.onResume();

        PreferenceScreen prefSet = getPreferenceScreen();
        if (prefSet != null) {
            prefSet.setEnabled(true);
        }

        if ((mIsRoamingSettingsHomeOnly == 1) && (mButtonRoamMode != null)) {
            mButtonRoamMode.setSummary(R.string.network_settings_home_only);
            mButtonRoamMode.setEnabled(false);
        }

        if (mSetPrefModeInProgress == false) {
            if (DBG) {
                log("onResume, before send MESSAGE_GET_PREFERRED_NETWORK_TYPE");
            }
            mPhone.getPreferredNetworkType(mHandler
                    .obtainMessage(MyHandler.MESSAGE_GET_PREFERRED_NETWORK_TYPE));
        }
    }
    /**
     * Chooses the CDMA roaming mode for a new list value, stores it in roaming_settings, sends it
     * to the modem and locks the roaming controls until handleSetCdmaRoamingPreference answers.
     * List value 1 always yields 0: with a stored nonzero mode the first branch picks 0, and with
     * a stored 0 the second branch keeps 0. List 2 or 3 keeps a stored nonzero mode and only falls
     * back to the voice flags when the stored mode is 0.
     */
    private void setCDMARoamingDefaultValue(int buttonNetworkMode) {
        ContentResolver contentResolver = mContext.getContentResolver();

        int settingsRoamingMode = Settings.Global.getInt(contentResolver,
                "roaming_settings", 0);
        if (DBG) {
            log("setCDMARoamingDefaultValue: settingsRoamingMode = "
                    + settingsRoamingMode + " button:" + buttonNetworkMode);
        }

        // List value 1 with roaming currently on: roaming is turned off.
        if ((buttonNetworkMode == 1)
                && (settingsRoamingMode != 0)) {
            // update statusCdmaRoamingMode
            mStatusCdmaRoamingMode = 0;

        } else if (((buttonNetworkMode != 2) && (buttonNetworkMode != 3))
                || (settingsRoamingMode != 0)) {
            // use the current value
            mStatusCdmaRoamingMode = settingsRoamingMode;

        } else {
            // Reached only for list value 2 or 3 with stored mode 0; for example, domestic 1 and
            // international 0 give mode 5.
            int domesticVoicEnable = MotorolaSettings.Global.getInt(
                    contentResolver,
                    "domestic_voice_roaming", 0);
            int internationalVoicEnable = MotorolaSettings.Global
                    .getInt(contentResolver,
                            "international_voice_roaming",
                            0);

            if (DBG) {
                log("domesticVoicEnable = " + domesticVoicEnable
                        + ", internationalVoicEnable = "
                        + internationalVoicEnable);
            }

            // UpdateDomestic and Home
            if ((domesticVoicEnable == 1) && (internationalVoicEnable == 1)) {
                mStatusCdmaRoamingMode = 2;

            } else if ((domesticVoicEnable == 1)
                    && (internationalVoicEnable == 0)) {
                mStatusCdmaRoamingMode = 5;
            } else if ((domesticVoicEnable == 0)
                    && (internationalVoicEnable == 1)) {
                mStatusCdmaRoamingMode = 6;
            } else {
                mStatusCdmaRoamingMode = 0;

            }

        }

        if (DBG) {
            log("setCDMARoamingDefaultValue: mStatusCdmaRoamingMode = "
                    + mStatusCdmaRoamingMode);
        }


        // Written before the modem confirms; handleSetCdmaRoamingPreference writes the same value
        // again on success.
        Settings.Global.putInt(mContext.getContentResolver(),
                "roaming_settings", mStatusCdmaRoamingMode);

        mPhone.setCdmaRoamingPreference(mStatusCdmaRoamingMode, mHandler
                .obtainMessage(MyHandler.MESSAGE_SET_CDMA_ROAMING_PREFERENCE));
        // Set after the request is sent; it stays set until handleSetCdmaRoamingPreference clears
        // it.
        mSetPrefModeInProgress = true;

        disabelRoamingUI();
    }
    /**
     * Applies a new roaming-mode list value or a new network-select value. Always returns true, so
     * the preference also stores the value the user picked.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // These values must match the category codes returned by checkModeCategory.
        final int NT_MODE_GSM_EXIGENT = 200;
        final int NT_MODE_SWITCHING = 300;

        if (preference == mButtonRoamMode) {
            // Stored explicitly before any of the work below, so later reads of the list value,
            // such as in handleSetPreferredNetworkTypeResponse, already see the new choice.
            mButtonRoamMode.setValue((String) objValue);
            // get the NW mode selection and select which menu for the network
            int buttonNetworkMode = Integer.valueOf((String) objValue);

            if (DBG) {
                log("buttonNetworkMode (list select value) = "
                        + buttonNetworkMode + ", mPreRoamingSelection = "
                        + mPreRoamingSelection);

            }

            // restore roaming defaults for every mode except 1
            if (buttonNetworkMode != 1) {
                // restoreDefault reads every roaming flag before resetting it, so it runs before
                // any flag is changed below.
                restoreDefault();

            }
            //reset dada_roaming
            Settings.Secure.putInt(mContext.getContentResolver(),
                    Settings.Secure.DATA_ROAMING, 0);

            // This is actually the modem Radio Technology
            int settingsNetworkMode = Settings.Global.getInt(
                    mContext.getContentResolver(),
                    Settings.Global.PREFERRED_NETWORK_MODE,
                    0);

            if (DBG) {
                log("buttonNetworkMode = " + buttonNetworkMode
                        + ", settingsNetworkMode = " + settingsNetworkMode);
            }

            // CDMA-only devices send no network-type request here; only values 1 and 3 send a
            // roaming preference, and handleSetCdmaRoamingPreference then forces network mode 4 if
            // the stored mode is not 4.
            if (mIsCDMAOnly) {
                if ((buttonNetworkMode == 1) || (buttonNetworkMode == 3)) {
                    setCDMARoamingDefaultValue(buttonNetworkMode);
                }

            } else {
                // Any value other than 0 and the global value takes the CDMA path.
                if ((buttonNetworkMode != 0) && (buttonNetworkMode != mGlobalNetworkMode)) {

                    // The network switch is skipped only when the value is 1 or 2 and the stored
                    // mode is already 8; then only the roaming preference is sent.
                    if (((buttonNetworkMode != 1) && (buttonNetworkMode != 2))
                            || (settingsNetworkMode != 8)) {

                        // network switching begin here ............................
                        int modemNetworkMode = 8;
                        // The target is 8 unless the list value is 3 and differs from the stored
                        // mode: list 3 with stored 8 gives 4, list 2 with stored 3 gives 8.
                        if ((buttonNetworkMode == 3)
                                && (buttonNetworkMode != settingsNetworkMode)) {
                            modemNetworkMode = 4;
                        }

                        if (DBG) {
                            log("select CDMA from menu, but settingNetwork get from provider is not CDMA");
                        }

                        //reset dialog and network mode
                        mProgressDialog = constructDialog(checkModeCategory(modemNetworkMode));

                        displaySettingsPerNetworkMode(modemNetworkMode);

                        // Stored before the modem confirms; handleSetPreferredNetworkTypeResponse
                        // derives the mode again from the list value and writes it once more.
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Settings.Global.PREFERRED_NETWORK_MODE,
                                modemNetworkMode);

                        mPhone.setPreferredNetworkType(modemNetworkMode,
                                mHandler
                                        .obtainMessage(MyHandler.MESSAGE_SET_PREFERRED_NETWORK_TYPE));

                        mSetPrefModeInProgress = true;
                        // Makes handleSetPreferredNetworkTypeResponse resend the roaming
                        // preference after the network type is applied, in addition to the roaming
                        // request sent immediately below.
                        mSetCdmaRoaming = true;

                        // setCdmaRoamingPreference
                        setCDMARoamingDefaultValue(buttonNetworkMode);

                    } else {
                        setCDMARoamingDefaultValue(buttonNetworkMode);
                    }

                } else if (buttonNetworkMode != settingsNetworkMode) {

                    int modemNetworkMode = buttonNetworkMode;
                    if (DBG)
                        log("SIM getState status:"
                                + String.valueOf(mPhone.getIccCard()
                                        .getState()));

                    // A mode in the GSM or switching category needs a SIM; when the card is
                    // absent, only the notice is shown and nothing is stored or sent.
                    if (((NT_MODE_GSM_EXIGENT == checkModeCategory(modemNetworkMode)) || (NT_MODE_SWITCHING == checkModeCategory(modemNetworkMode)))
                            && (mPhone.getIccCard().getState() == IccCardConstants.State.ABSENT)) {

                        // no SIM card for this mode, tell the user
                        if (DBG) {
                            log("showNoSIMDialog: mPreRoamingSelection = "
                                    + mPreRoamingSelection);
                        }
                        showNoSIMDialog();

                    } else {

                        mProgressDialog = constructDialog(checkModeCategory(modemNetworkMode));

                        displaySettingsPerNetworkMode(modemNetworkMode);

                        // Maps the list value to its group: 0 stays 0, and the global value falls
                        // to the default branch and returns mGlobalNetworkMode, so 7 stays 7.
                        modemNetworkMode = map2g3gNetworkMode(buttonNetworkMode);

                        // update summary
                        updateRoamingModeSummary(modemNetworkMode);

                        // Stores the raw list value; on this path it equals the mapped value sent
                        // to the modem.
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Settings.Global.PREFERRED_NETWORK_MODE,
                                buttonNetworkMode);
                        if (DBG)
                            log("modemNetworkMode = " + modemNetworkMode);

                        // setPreferredNetworkMode
                        mPhone.setPreferredNetworkType(modemNetworkMode,
                                mHandler
                                        .obtainMessage(MyHandler.MESSAGE_SET_PREFERRED_NETWORK_TYPE));

                        mSetPrefModeInProgress = true;
                    }
                }

            }
            // end of "Roaming mode" list preference change .................

        } else if (preference == mButtonSelectNetwork) {
            // The network-select list holds "0", "1" or "2"; handleNetworkPreferenceChange maps
            // these to a network type.
            handleNetworkPreferenceChange(Integer.parseInt((String) objValue));

        }

        return true;
    }
    /**
     * Maps the network-select index to a network type (2 to 3, 1 to 2, 0 to 1), sends it to the
     * modem and updates the select list and summary. The preferred-mode setting is not written
     * here; handleSetPreferredNetworkTypeResponse derives it from the two lists when the reply
     * arrives. An unknown index returns without changing anything.
     */
    private void handleNetworkPreferenceChange(int newValue) {
        int networkType;

        if (DBG)
            log("handleNetworkPreferenceChange to: " + newValue);

        if (newValue == mSelectedNetwork) {
            if (DBG)
                log("No Change in preferred network");
        } else {
            switch (newValue) {
            case 2:
                networkType = 3;
                if (DBG)
                    log("AUTOMATIC/GSM&UMTS");
                break;
            case 1:
                networkType = 2;
                if (DBG)
                    log("3G_ONLY/UMTS");
                break;
            case 0:
                networkType = 1;
                if (DBG)
                    log("2G_ONLY/GSM");
                break;
            default:
                if (DBG)
                    log("ERROR: handleNetworkPreferenceChange : unknown item "
                            + newValue);
                return;
            }

            mPhone.setPreferredNetworkType(networkType, mHandler
                    .obtainMessage(MyHandler.MESSAGE_SET_PREFERRED_NETWORK_TYPE));
            mSetPrefModeInProgress = true;

            // The UI is updated as soon as the request is sent, without waiting for the reply.
            setPreferredNetworkUI(newValue);
        }
    }
    /**
     * Shows the network-select choice and, when the CDMA roaming group exists, clears and disables
     * all four roaming checkboxes. type indexes selectNWSummary, so it must be 0, 1 or 2.
     */
    private void setPreferredNetworkUI(int type) {
        if (DBG)
            log("setPreferredNetworkUI to: " + type);

        if (mButtonSelectNetwork != null) {
            mButtonSelectNetwork.setValue(Integer.toString(type));
            mButtonSelectNetwork.setSummary(selectNWSummary[type]);
            mSelectedNetwork = type;
        }

        // A null mButtonCdmaRoamSettings means onCreate removed the group, so the four checkboxes
        // are skipped.
        if (mButtonCdmaRoamSettings != null) {

            mButtonCdmaRoamSettings.setSummary("");

            mButtonDomesticVoiceKey.setChecked(false);
            mButtonDomesticVoiceKey.setEnabled(false);
            mButtonDomesticDataKey.setEnabled(false);
            mButtonDomesticDataKey.setChecked(false);

            mButtonInternationalVoiceKey.setChecked(false);
            mButtonInternationalVoiceKey.setEnabled(false);
            mButtonInternationalDataKey.setChecked(false);
            mButtonInternationalDataKey.setEnabled(false);
        }
    }
    /**
     * Enables the CDMA controls or the GSM controls according to the mode's group: 0, 1, 2, 3 and
     * 9 are GSM/UMTS; 4, 5, 6, 8 and 11 are CDMA; any other mode, such as 7, is decided by the
     * phone type. Every field is null-checked because onCreate may have removed either group.
     */
    private void displaySettingsPerNetworkMode(int settingsNetworkMode) {
        boolean isCdmaMode = false;

        if (DBG) {
            log("displaySettingsPerNetworkMode as: " + settingsNetworkMode);

        }

        switch (settingsNetworkMode) {
        // GSM / UMTS options
        case 2:
        case 3:
        case 9:
        case 0:
        case 1:
            isCdmaMode = false;
            if (DBG) {
                log("displaySettingsPerNetworkMode, NT_MODE_GSM_UMTS");

            }
            break;

        // CDMA options
        case 4:
        case 5:
        case 6:
        case 11:
        case 8:
            isCdmaMode = true;
            if (DBG) {
                log("displaySettingsPerNetworkMode, NT_MODE_CDMA");

            }
            break;
        default:
            if (DBG) {
                log("displaySettingsPerNetworkMode default,getPhoneType(): "
                        + mPhone.getPhoneType());
            }

            // check mPhone type
            if (PhoneConstants.PHONE_TYPE_CDMA == mPhone.getPhoneType()) {
                isCdmaMode = true;
            } else {
                isCdmaMode = false;
            }

            break;
        }

        if (isCdmaMode) {
            if (mButtonCdmaRoamSettings != null) {
                mButtonCdmaRoamSettings.setEnabled(true);
            }

            if (mButtonCarrierSelKey != null) {
                mButtonCarrierSelKey.setEnabled(false);
            }

            if (mButtonSelectNetwork != null) {
                // disable network selection when
                // select CDMA
                mButtonSelectNetwork.setEnabled(false);
            }

            if (mButtonApnOption != null) {
                mButtonApnOption.setEnabled(false);
            }

            // Only the checkbox is cleared here; the stored GSM data roaming value is not changed.
            if (mGsmDataEnableKey != null) {
                // disable gsm data roaming
                mGsmDataEnableKey.setEnabled(false);
                mGsmDataEnableKey.setChecked(false);
            }

        } else {
            if (mButtonCdmaRoamSettings != null) {
                mButtonCdmaRoamSettings.setEnabled(false);
            }

            if (mButtonCarrierSelKey != null) {
                mButtonCarrierSelKey.setEnabled(true);
            }

            if (mButtonSelectNetwork != null) {
                mButtonSelectNetwork.setEnabled(true);
            }

            if (mButtonApnOption != null) {
                mButtonApnOption.setEnabled(true);
            }

            if (mGsmDataEnableKey != null) {
                // enable gsm data roaming
                mGsmDataEnableKey.setEnabled(true);
                // Back in GSM mode, the checkbox is loaded again from the stored GSM data roaming
                // value.
                mGsmDataEnableKey.setChecked(SprintRoamingApp
                        .getDataRoamingEnabled(Phone.DataRestrictionType.GSM_ROAMING));
            }

        }
    }

    /**
     * Maps a network mode to one of four category codes: GSM group 200, CDMA group 100 (without
     * 8), 8 alone 400, and anything else, such as 7 or 10, 300. onPreferenceChange uses the code
     * to pick the progress message and to decide whether a SIM is required.
     */
    private int checkModeCategory(int settingsNetworkMode) {

        final int NT_MODE_CDMA_EXIGENT = 100;
        final int NT_MODE_GSM_EXIGENT = 200;
        final int NT_MODE_SWITCHING = 300;
        final int NT_MODE_CDMA_TO_LTE = 400;
        int rtMode = -1;
        if (DBG)
            log("checkModeCategory input: " + settingsNetworkMode);
        switch (settingsNetworkMode) {
        case 2:
        case 3:
        case 9:
        case 0:
        case 1:
            rtMode = NT_MODE_GSM_EXIGENT;
            break;

        case 4:
        case 5:
        case 6:
        case 11:
            rtMode = NT_MODE_CDMA_EXIGENT;
            break;
        case 8:
            rtMode = NT_MODE_CDMA_TO_LTE;
            break;
        default:
            rtMode = NT_MODE_SWITCHING;
            break;
        }
        if (DBG)
            log("checkModeCategory output: " + rtMode);
        return rtMode;
    }
    /**
     * Returns null for the switching category; otherwise it shows a cancelable spinner dialog
     * whose message matches the category. The caller keeps the result in mProgressDialog, and
     * handleSetPreferredNetworkTypeResponse dismisses it.
     */
    private ProgressDialog constructDialog(int modeCategory) {
        if (DBG)
            log("constructDialog() with mode" + modeCategory);

        final int NT_MODE_CDMA_EXIGENT = 100;
        final int NT_MODE_GSM_EXIGENT = 200;
        final int NT_MODE_SWITCHING = 300;
        final int NT_MODE_CDMA_TO_LTE = 400;
        ProgressDialog pd;
        if (NT_MODE_SWITCHING == modeCategory) {
            pd = null;
        } else {
            // The dialog is built on the application context, not the activity, so its window type
            // is set to the system dialog type below.
            pd = new ProgressDialog(getApplicationContext());
            if (NT_MODE_CDMA_EXIGENT == modeCategory) {
                pd.setMessage(getText(R.string.manual_cdma_switch));
            } else if (NT_MODE_CDMA_TO_LTE == modeCategory) {
                pd.setMessage(getText(R.string.manual_lte_cdma_switch));
            } else if (NT_MODE_GSM_EXIGENT == modeCategory) {
                pd.setMessage(getText(R.string.manual_gsm_switch));
            }
            pd.setIndeterminate(true);
            pd.setCancelable(true);
            pd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            pd.show();
        }
        return pd;
    }

    /**
     * Tells the user a SIM card is required for the chosen mode. The OK listener is empty because
     * the button only needs to close the dialog; the dialog is kept in a field so onDestroy can
     * dismiss it.
     */
    private void showNoSIMDialog() {
        if (DBG)
            log("showNoSIMDialog()....");

        // tell the user that a SIM card is needed
        DialogInterface.OnClickListener clickOK = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        };
        mNoSIMDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.notice_sim_insertion)
                .setNeutralButton(android.R.string.ok, clickOK)
                .setTitle(R.string.title_no_sim).create();
        mNoSIMDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mNoSIMDialog.show();
    }

    /**
     * Maps a network mode to the network-select index: 2 gives 1, 1 gives 0, and every other mode,
     * for example 3 or 8, gives 2, which selectNWSummary labels automatic.
     */
    private int map2g3gValue(int settingsNetworkMode) {
        int newValue = -1;
        switch (settingsNetworkMode) {
        case 2:
            newValue = 1;
            if (DBG)
                log("3G_ONLY");
            break;
        case 1:
            newValue = 0;
            if (DBG)
                log("2G_ONLY");
            break;
        default:
            newValue = 2;
            if (DBG)
                log("AUTOMATIC");
            break;
        }
        return newValue;
    }

    /**
     * Reduces a network mode to the value the roaming-mode list uses: the GSM group gives 0, the
     * CDMA group without 8 gives 4, 8 stays 8, and anything else gives mGlobalNetworkMode. For
     * example, 9 maps to 0 and 6 maps to 4.
     */
    private int map2g3gNetworkMode(int settingsNetworkMode) {
        int newMode = 0;
        if (DBG)
            log("map2g3gNetworkMode input: " + settingsNetworkMode);

        switch (settingsNetworkMode) {
        case 2:
        case 3:
        case 9:
        case 0:
        case 1:
            newMode = 0;
            break;

        case 4:
        case 5:
        case 6:
        case 11:
            newMode = 4;
            break;
        case 8:
            newMode = 8;
            break;
        default:
            newMode = mGlobalNetworkMode;
            break;
        }
        if (DBG)
            log("map2g3gNetworkMode output: " + newMode);

        return newMode;
    }

    private static void log(String msg) {
        Log.d("SprintRoamingSettings", msg);
    }

    /**
     * Resets the roaming options to their defaults before a list change. It first reads every
     * current flag and its forced flag, because a value that is forced must be written back after
     * the app-level reset. If nothing is forced, only the three data roaming values are moved to
     * their resource defaults. Otherwise each forced item gets its earlier value back, any other
     * CDMA data value moves to its default, and GSM data always moves to its default.
     */
    private void restoreDefault() {
        if(DBG){
            log("restore default roaming");
        }
        ContentResolver resolver = mContext.getContentResolver();

        int domesticVoiceEnable = MotorolaSettings.Global.getInt(resolver,
                "domestic_voice_roaming", 0);

        if(DBG){
            log("restoreDefault: domesticVoiceEnable = "+domesticVoiceEnable);
        }

        int domesticVoiceEnableForced = MotorolaSettings.Global.getInt(
                resolver,
                "domestic_voice_roaming_forced", 0);

        int domesticDataEnable = MotorolaSettings.Global.getInt(resolver,
                "domestic_data_roaming_ui", 0);

        int domesticDataEnableForced = MotorolaSettings.Global.getInt(resolver,
                "domestic_data_roaming_forced", 0);

        int domesticDataGuardEnable = MotorolaSettings.Global.getInt(resolver,
                "domestic_data_roaming_guard", 0);

        int domesticDataGuardEnableForced = MotorolaSettings.Global.getInt(
                resolver,
                "domestic_data_roaming_guard_forced", 0);

        int domesticCallGuardEnable = MotorolaSettings.Global.getInt(resolver,
                "domestic_call_guard", 0);

        int domesticCallGuardEnableForced = MotorolaSettings.Global.getInt(
                resolver, "domestic_call_guard_forced",
                0);

        int interVoiceEnable = MotorolaSettings.Global.getInt(resolver,
                "international_voice_roaming", 0);

        int interVoiceEnableForced = MotorolaSettings.Global.getInt(resolver,
                "international_voice_roaming_forced", 0);

        int interDataEnable = MotorolaSettings.Global.getInt(resolver,
                "international_data_roaming_ui", 0);

        int interDataEnableForced = MotorolaSettings.Global.getInt(resolver,
                "international_data_roaming_forced", 0);

        int interDataGuardEnable = MotorolaSettings.Global.getInt(resolver,
                "international_data_roaming_guard", 0);

        int interDataGuardEnableForced = MotorolaSettings.Global.getInt(
                resolver,
                "international_data_roaming_guard_forced",
                0);

        int interCallGuardEnable = MotorolaSettings.Global.getInt(resolver,
                "international_call_guard", 0);

        int interCallGuardEnableForced = MotorolaSettings.Global.getInt(
                resolver, "international_call_guard_forced",
                0);

        int interSMSGuardEnable = MotorolaSettings.Global.getInt(resolver,
                "international_outgoingsms_guard", 0);

        int interSMSGuardEnableForced = MotorolaSettings.Global.getInt(
                resolver, "international_outgoingsms_guard_forced",
                0);
        int gsmDataEnable = MotorolaSettings.Global.getInt(resolver,
                "gsm_data_roaming_ui", 0);

        // Resource defaults; each one is compared against the UI value read before the reset, so a
        // data value already at its default is left alone.
        int domesticDataEnableDefault = getResources().getInteger(
                R.integer.def_domestic_data_roaming);

        int interDataEnableDefault = getResources().getInteger(
                R.integer.def_international_data_roaming);
        int gsmDataEnableDefault = getResources().getInteger(
                R.integer.def_gsm_data_roaming);

        if (DBG) {
            log("interVoiceEnable = " + interVoiceEnable);
        }

        // The values read above come from before this call, and every comparison below uses them.
        SprintRoamingApp.restoreRoamingSettingsDefault(SprintRoamingSettings.this);

        if ((domesticVoiceEnableForced == 0) && (domesticDataEnableForced == 0)
                && (domesticDataGuardEnableForced == 0)
                && (domesticCallGuardEnableForced == 0)
                && (interVoiceEnableForced == 0) && (interDataEnableForced == 0)
                && (interDataGuardEnableForced == 0)
                && (interCallGuardEnableForced == 0)
                && (interSMSGuardEnableForced == 0)) {

            // Read again after the reset only so it can be logged.
            int domesticVoiceEnableafter = MotorolaSettings.Global.getInt(resolver,
                    "domestic_voice_roaming", 0);
            if(DBG){
                log("after restoreDefault: domesticVoiceEnable = "+domesticVoiceEnableafter);
            }

            // nothing forced
            if (domesticDataEnable != domesticDataEnableDefault) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                        domesticDataEnableDefault);
            }

            if (DBG) {
                log("restore default roaming: interDataEnableDefault =  "
                        + interDataEnableDefault + ", interDataEnable = "
                        + interDataEnable);

            }

            if (interDataEnable != interDataEnableDefault) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                        interDataEnableDefault);
            }

            if (gsmDataEnable != gsmDataEnableDefault) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.GSM_ROAMING,
                        gsmDataEnableDefault);
            }

        } else {
            // there is forced ui to display

            // voice forced
            if (domesticVoiceEnableForced == 1) {
                // A forced voice flag is written back with its earlier value; a forced value of 0
                // also turns the matching data roaming off.
                MotorolaSettings.Global.putInt(resolver,
                        "domestic_voice_roaming",
                        domesticVoiceEnable);
                if (domesticVoiceEnable == 0) {
                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, 0);
                }
            }

            // default domestic data
            if (domesticDataEnableForced == 1) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                        domesticDataEnable);

                // Forced data roaming that is on also turns the matching voice flag on, since data
                // roaming depends on voice roaming.
                if (domesticDataEnable == 1) {
                    MotorolaSettings.Global.putInt(resolver,
                            "domestic_voice_roaming", 1);
                }
            } else {
                if (domesticDataEnable != domesticDataEnableDefault) {

                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                            domesticDataEnableDefault);
                }

            }

            // domesticDataGuardEnableForced
            if (domesticDataGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(resolver,
                        "domestic_data_roaming_guard",
                        domesticDataGuardEnable);
            }

            // domesticCallGuardEnableForced
            if (domesticCallGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(resolver,
                        "domestic_call_guard",
                        domesticCallGuardEnable);
            }

            // interVoiceEnableForced
            if (interVoiceEnableForced == 1) {
                MotorolaSettings.Global.putInt(
                        resolver,
                        "international_voice_roaming",
                        interVoiceEnable);

                if (interVoiceEnable == 0) {
                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                            0);
                }
            }

            if (interDataEnableForced == 1) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                        interDataEnable);

                if (interDataEnable == 1) {
                    MotorolaSettings.Global.putInt(
                            resolver,
                            "international_voice_roaming",
                            1);
                }

            } else {

                if (interDataEnable != interDataEnableDefault) {
                    changeDataRomingValue(
                            Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                            interDataEnableDefault);
                }

            }

            // interDataGuardEnableForced
            if (interDataGuardEnableForced == 1) {
                MotorolaSettings.Global
                        .putInt(resolver,
                                "international_data_roaming_guard",
                                interDataGuardEnable);
            }

            // interCallGuardEnableForced
            if (interCallGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(resolver,
                        "international_call_guard",
                        interCallGuardEnable);
            }

            // interSMSGuardEnableForced
            if (interSMSGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(resolver,
                        "international_outgoingsms_guard",
                        interSMSGuardEnable);
            }

            if (gsmDataEnable != gsmDataEnableDefault) {
                changeDataRomingValue(
                        Phone.DataRestrictionType.GSM_ROAMING,
                        gsmDataEnableDefault);
            }
        }
    }

    /**
     * Asks the user to confirm turning on domestic or international voice roaming. OK writes the
     * flag as 1 and sends the recomputed roaming mode; Cancel and any other dismissal without OK
     * clear the checkbox again.
     */
    private void displayVoiceRoamingWarningDialog(final boolean isInterRoaming) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.attention);

        if (isInterRoaming) {
            builder.setMessage(R.string.international_voice_roaming_warning);
        } else {
            builder.setMessage(R.string.domestic_voice_roaming_warning);
        }

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        mOkClicked = true;
                        ContentResolver resolver = mContext.getContentResolver();

                        if (isInterRoaming) {
                            if (DBG) {
                                log("update INTERNATIONAL_VOICE_ROAMING");

                            }

                            MotorolaSettings.Global
                                    .putInt(resolver,
                                            "international_voice_roaming",
                                            1);

                            if (DBG) {
                                log("after update: "
                                        + MotorolaSettings.Global
                                                .getInt(resolver,
                                                        "international_voice_roaming",
                                                        0));
                            }
                        } else {
                            MotorolaSettings.Global
                                    .putInt(resolver,
                                            "domestic_voice_roaming",
                                            1);
                        }

                        // With both flags now 1 this sends mode 2; with only the newly confirmed
                        // flag on it sends 5 or 6.
                        setCdmaRoamingPreference();

                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (isInterRoaming) {
                            mButtonInternationalVoiceKey.setChecked(false);
                        } else {
                            mButtonDomesticVoiceKey.setChecked(false);
                        }
                    }
                });

        mVoiceRoamingDialog = builder.create();
        // Covers back-key and outside-touch dismissal, which never reach the Cancel listener;
        // after Cancel the tick is cleared twice, with the same result.
        mVoiceRoamingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (!mOkClicked) {
                    if (isInterRoaming) {
                        mButtonInternationalVoiceKey.setChecked(false);
                    } else {
                        mButtonDomesticVoiceKey.setChecked(false);
                    }
                }

            }
        });
        mVoiceRoamingDialog.show();
    }

    /**
     * Derives the CDMA roaming mode from the two voice flags (1 and 1 gives 2, 1 and 0 gives 5, 0
     * and 1 gives 6, anything else 0), stores it, sends it to the modem and locks the roaming
     * controls. Callers must write the changed flag before calling this.
     */
    private void setCdmaRoamingPreference() {
        ContentResolver contentResolver = mContext.getContentResolver();

        int domesticVoiceEnable = MotorolaSettings.Global
                .getInt(contentResolver,
                        "domestic_voice_roaming", 0);
        int internationalVoiceEnable = MotorolaSettings.Global
                .getInt(contentResolver,
                        "international_voice_roaming", 0);

        if (DBG) {
            log("internationalVoicEnable: "
                    + internationalVoiceEnable + " domesticVoicEnable: "
                    + domesticVoiceEnable);
        }

        if ((domesticVoiceEnable == 1) && (internationalVoiceEnable == 1)) {
            mStatusCdmaRoamingMode = 2;

        } else if ((domesticVoiceEnable == 1)
                && (internationalVoiceEnable == 0)) {

            mStatusCdmaRoamingMode = 5;
        } else if ((domesticVoiceEnable == 0)
                && (internationalVoiceEnable == 1)) {

            mStatusCdmaRoamingMode = 6;
        } else {
            mStatusCdmaRoamingMode = 0;
        }

        Settings.Global.putInt(mContext.getContentResolver(),
                "roaming_settings", mStatusCdmaRoamingMode);

        mPhone.setCdmaRoamingPreference(mStatusCdmaRoamingMode, mHandler
                .obtainMessage(MyHandler.MESSAGE_SET_CDMA_ROAMING_PREFERENCE));
        // Cleared by handleSetCdmaRoamingPreference when the modem answers.
        mSetPrefModeInProgress = true;

        disabelRoamingUI();

    }
    /**
     * Disables the roaming-mode list and the four roaming checkboxes while a CDMA roaming request
     * or query is pending. The reply handlers enable only the list again; the checkboxes come back
     * through setCdmaRoamingUI.
     */
    private void disabelRoamingUI() {
        if (DBG) {
            log("disabelRoamingUI");
        }

        if (mButtonRoamMode != null) {
            mButtonRoamMode.setEnabled(false);
        }

        mButtonDomesticVoiceKey.setEnabled(false);
        mButtonDomesticDataKey.setEnabled(false);
        mButtonInternationalVoiceKey.setEnabled(false);
        mButtonInternationalDataKey.setEnabled(false);

    }
    /**
     * Redraws the roaming-mode list and the four CDMA checkboxes for roaming mode 0, 2, 5 or 6;
     * any other mode leaves the controls as they are. Forced flags are read only for a nonzero
     * mode, since mode 0 disables every box anyway. A forced voice flag also locks its data box,
     * whatever the data box's own forced flag says.
     */
    private void setCdmaRoamingUI(int cdmaRoamingMode) {
        if (DBG) {
            log("setCdmaRoamingUI: cdmaRoamingMode = " + cdmaRoamingMode);
        }

        ContentResolver contentResolver = mContext.getContentResolver();

        int domesticVoiceForced = 0;
        int domesticDataForced = 0;
        int internationalVoiceForced = 0;
        int internationalDataForced = 0;

        String[] nm = getResources().getStringArray(
                R.array.sprint_rm_system_select_choices);

        // On CDMA-only devices the list labels come from the CDMA array, and labels 1 and 2 both
        // use its second label.
        if (mIsCDMAOnly) {

            String[] sysSelect = getResources().getStringArray(
                    R.array.cdma_rm_system_select_choices);

            nm[0] = sysSelect[0]; // use cdma
            nm[1] = sysSelect[1]; // use cdma
            nm[2] = sysSelect[1]; // use cdma
        }

        int settingsNetworkMode = Settings.Global.getInt(
                mContext.getContentResolver(),
                Settings.Global.PREFERRED_NETWORK_MODE,
                0);

        if (DBG) {
            log("setCdmaRoamingUI: settingsNetworkMode = "
                    + settingsNetworkMode);

        }

        if (cdmaRoamingMode != 0) {
            domesticVoiceForced = MotorolaSettings.Global.getInt(
                    contentResolver,
                    "domestic_voice_roaming_forced", 0);

            domesticDataForced = MotorolaSettings.Global.getInt(
                    contentResolver,
                    "domestic_data_roaming_forced", 0);

            internationalVoiceForced = MotorolaSettings.Global
                    .getInt(contentResolver,
                            "international_voice_roaming_forced",
                            0);

            internationalDataForced = MotorolaSettings.Global.getInt(
                    contentResolver,
                    "international_data_roaming_forced",
                    0);
        }

        if ((mIsRoamingSettingsHomeOnly == 1) && (mButtonRoamMode != null)) {
            mButtonRoamMode.setSummary(R.string.network_settings_home_only);
            mButtonRoamMode.setEnabled(false);
        } else {
            // Nothing is redrawn when the stored network mode is 0 or the list was not found.
            if (settingsNetworkMode != 0 && mButtonRoamMode != null) {
                switch (cdmaRoamingMode) {
                case 0:

                    // Roaming off normally shows list value "1", but not when the stored mode is
                    // the global mode.
                    if (mGlobalNetworkMode != settingsNetworkMode) {

                        // automatic as default can get from
                        // settingsNetworkMode
                        mButtonRoamMode.setValue("1");
                        mButtonRoamMode.setSummary(nm[0]);
                    }

                    if (mButtonCdmaRoamSettings != null) {
                        mButtonDomesticVoiceKey.setEnabled(false);
                        mButtonDomesticDataKey.setEnabled(false);
                        mButtonInternationalVoiceKey.setEnabled(false);
                        mButtonInternationalDataKey.setEnabled(false);

                        mButtonDomesticVoiceKey.setChecked(false);
                        mButtonInternationalVoiceKey.setChecked(false);
                        mButtonDomesticDataKey.setChecked(false);
                        mButtonInternationalDataKey.setChecked(false);

                        mButtonCdmaRoamSettings.setSummary("");
                    }

                    break;

                case 2:

                    // The list value follows the stored network mode: 8 shows "2" and 4 shows "3";
                    // any other mode leaves the list as it is.
                    if (8 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("2");
                        mButtonRoamMode.setSummary(nm[1]);
                    } else if (4 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("3");
                        mButtonRoamMode.setSummary(nm[2]);
                    }

                    if (mButtonCdmaRoamSettings != null) {

                        // update domestic data
                        if (domesticDataForced == 1) {
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticDataKey.setEnabled(true);
                        }

                        // update domestic voice and data
                        if (domesticVoiceForced == 1) {
                            mButtonDomesticVoiceKey.setEnabled(false);
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticVoiceKey.setEnabled(true);
                        }

                        // update international data
                        if (internationalDataForced == 1) {
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalDataKey.setEnabled(true);
                        }

                        // update international voice and data
                        if (internationalVoiceForced == 1) {
                            mButtonInternationalVoiceKey.setEnabled(false);
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalVoiceKey.setEnabled(true);
                        }

                        // Mode 2 means both voice roaming options are on, so both voice boxes are
                        // ticked; the data boxes are loaded from the stored data roaming values.
                        mButtonDomesticVoiceKey.setChecked(true);
                        mButtonInternationalVoiceKey.setChecked(true);
                        mButtonDomesticDataKey.setChecked(SprintRoamingApp
                                .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING));
                        mButtonInternationalDataKey
                                .setChecked(SprintRoamingApp
                                        .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));

                        // The summary names every enabled data option; for example, domestic data
                        // on and international data off selects the domestic call and data plus
                        // international call text.
                        if (mButtonDomesticDataKey.isChecked()
                                && mButtonInternationalDataKey.isChecked()) {

                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call_data_intl_call_data);
                        } else if (mButtonDomesticDataKey.isChecked()
                                && !mButtonInternationalDataKey.isChecked()) {

                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call_data_intl_call);
                        } else if (!mButtonDomesticDataKey.isChecked()
                                && mButtonInternationalDataKey.isChecked()) {

                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call_intl_call_data);
                        } else {
                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call_intl_call);
                        }
                    }

                    break;

                case 5:

                    if (8 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("2");
                        mButtonRoamMode.setSummary(nm[1]);
                    } else if (4 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("3");
                        mButtonRoamMode.setSummary(nm[2]);
                    }

                    if (mButtonCdmaRoamSettings != null) {

                        // update domestic data
                        if (domesticDataForced == 1) {
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticDataKey.setEnabled(true);
                        }

                        // update domestic voice and data
                        if (domesticVoiceForced == 1) {
                            mButtonDomesticVoiceKey.setEnabled(false);
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticVoiceKey.setEnabled(true);
                        }

                        // update international data
                        if (internationalDataForced == 1) {
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalDataKey.setEnabled(true);
                        }

                        // update international voice and data
                        if (internationalVoiceForced == 1) {
                            mButtonInternationalVoiceKey.setEnabled(false);
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalVoiceKey.setEnabled(true);
                        }

                        // Mode 5 means domestic voice only; the summary checks only the domestic
                        // data box.
                        mButtonDomesticVoiceKey.setChecked(true);
                        mButtonInternationalVoiceKey.setChecked(false);
                        mButtonDomesticDataKey.setChecked(SprintRoamingApp
                                .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING));
                        mButtonInternationalDataKey
                                .setChecked(SprintRoamingApp
                                        .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));

                        if (mButtonDomesticDataKey.isChecked()) {
                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call_data);
                        } else {
                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_domestic_call);
                        }
                    }

                    break;

                case 6:

                    if (8 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("2");
                        mButtonRoamMode.setSummary(nm[1]);
                    } else if (4 == settingsNetworkMode) {
                        mButtonRoamMode.setValue("3");
                        mButtonRoamMode.setSummary(nm[2]);
                    }

                    if (mButtonCdmaRoamSettings != null) {

                        // update domestic data
                        if (domesticDataForced == 1) {
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticDataKey.setEnabled(true);
                        }

                        // update domestic voice and data
                        if (domesticVoiceForced == 1) {
                            mButtonDomesticVoiceKey.setEnabled(false);
                            mButtonDomesticDataKey.setEnabled(false);
                        } else {
                            mButtonDomesticVoiceKey.setEnabled(true);
                        }

                        // update international data
                        if (internationalDataForced == 1) {
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalDataKey.setEnabled(true);
                        }

                        // update international voice and data
                        if (internationalVoiceForced == 1) {
                            mButtonInternationalVoiceKey.setEnabled(false);
                            mButtonInternationalDataKey.setEnabled(false);
                        } else {
                            mButtonInternationalVoiceKey.setEnabled(true);
                        }

                        // Mode 6 means international voice only; the summary checks only the
                        // international data box.
                        mButtonDomesticVoiceKey.setChecked(false);
                        mButtonInternationalVoiceKey.setChecked(true);
                        mButtonDomesticDataKey.setChecked(SprintRoamingApp
                                .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING));
                        mButtonInternationalDataKey
                                .setChecked(SprintRoamingApp
                                        .getDataRoamingEnabled(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING));

                        if (mButtonInternationalDataKey.isChecked()) {
                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_intl_call_data);
                        } else {
                            mButtonCdmaRoamSettings
                                    .setSummary(R.string.summary_roam_intl_call);
                        }
                    }

                    break;

                }
            }
        }
    }
    /**
     * Writes a data roaming value, where 1 means on and any other value off. For the two CDMA
     * types the matching checkbox is updated too; for GSM_ROAMING only the stored value changes,
     * and the GSM checkbox is left alone.
     */
    private void changeDataRomingValue(Phone.DataRestrictionType dataRestrictionId, int value) {
        if (dataRestrictionId == Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING) {
            mButtonInternationalDataKey.setChecked((value == 1));
        } else if (dataRestrictionId == Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING) {
            mButtonDomesticDataKey.setChecked((value == 1));
        }

        SprintRoamingApp.setDataRoamingEnabled(dataRestrictionId, (value == 1));
    }
    /**
     * Asks the user to confirm turning on data roaming for the given restriction type. For the
     * CDMA types, OK with the matching voice box unticked first turns voice roaming on, and the
     * data change waits until handleSetCdmaRoamingPreference sees the modem accept it. Cancel and
     * any other dismissal without OK clear the data checkbox.
     */
    private void displayDataRoamingWarningDialog(final Phone.DataRestrictionType dataRestrictionId) {
        if (DBG) {
            log("displayDataRoamingWarningDialog");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.attention);

        if (dataRestrictionId == Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING) {
            builder.setMessage(R.string.international_data_roaming_warning);
        } else if (dataRestrictionId == Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING) {
            builder.setMessage(R.string.domestic_data_roaming_warning);
        } else {
            builder.setMessage(R.string.gsm_data_roaming_warning);
        }
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        mOkClicked = true;
                        if (dataRestrictionId == Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING) {

                            // Voice roaming is off, so it is turned on first, and the pending flag
                            // asks the set handler to turn data on afterwards.
                            if (!mButtonInternationalVoiceKey.isChecked()) {
                                mButtonInternationalVoiceKey.setChecked(true);
                                MotorolaSettings.Global
                                        .putInt(mContext.getContentResolver(),
                                                "international_voice_roaming",
                                                1);

                                mSetInternationalDataRoaming = true;
                                setCdmaRoamingPreference();

                            } else {
                                changeDataRomingValue(
                                        Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                                        1);
                            }

                        } else if (dataRestrictionId == Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING) {
                            if (!mButtonDomesticVoiceKey.isChecked()) {
                                mButtonDomesticVoiceKey.setChecked(true);
                                MotorolaSettings.Global
                                        .putInt(mContext.getContentResolver(),
                                                "domestic_voice_roaming",
                                                1);

                                mSetDomesticDataRoaming = true;
                                setCdmaRoamingPreference();
                            } else {
                                changeDataRomingValue(
                                        Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                                        1);
                            }
                        } else {
                            changeDataRomingValue(Phone.DataRestrictionType.GSM_ROAMING, 1);
                        }

                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (dataRestrictionId == Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING) {
                            mButtonInternationalDataKey.setChecked(false);
                        } else if (dataRestrictionId == Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING) {
                            mButtonDomesticDataKey.setChecked(false);
                        } else {
                            // The GSM box may have been removed in onCreate, hence the null check.
                            if ((mGsmDataEnableKey != null)) {
                                mGsmDataEnableKey.setChecked(false);
                            }
                        }
                    }
                });

        mDataRoamingDialog = builder.create();
        // Reverts the tick on back-key or outside-touch dismissal; after Cancel it clears the same
        // box a second time.
        mDataRoamingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (!mOkClicked) {
                    if (dataRestrictionId == Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING) {
                        mButtonInternationalDataKey.setChecked(false);
                    } else if (dataRestrictionId == Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING) {
                        mButtonDomesticDataKey.setChecked(false);
                    } else {
                        if ((mGsmDataEnableKey != null)) {
                            mGsmDataEnableKey.setChecked(false);
                        }
                    }
                }

            }
        });

        mDataRoamingDialog.show();
    }

    /**
     * Sets the roaming-mode list summary for a network mode. Home-only mode shows the home-only
     * text and locks the list instead. Modes without a case of their own, such as 7, 8 or 10, show
     * the automatic summary.
     */
    private void updateRoamingModeSummary(int networkMode) {
        if (DBG) {
            log("updateRoamingModeSummary : " + networkMode);
        }

        if (mButtonRoamMode != null) {
            String summary = getResources().getString(
                    R.string.preferred_network_mode_summary_chosen);

            if (mIsRoamingSettingsHomeOnly == 1) {
                mButtonRoamMode.setSummary(R.string.network_settings_home_only);
                mButtonRoamMode.setEnabled(false);
            } else {
                switch (networkMode) {
                case 2:
                    summary = "WCDMA only";
                    break;
                case 1:
                    summary = "GSM only";
                    break;
                case 0:
                    summary = "GSM / UMTS";
                    break;
                case 3:
                    summary = "GSM/WCDMA";
                    break;

                case 4:
                    summary = "CDMA";
                    break;

                case 5:
                    summary = "CDMA only";
                    break;
                case 6:
                    summary = " EvDo only";
                    break;
                default:
                    summary = getResources().getString(
                            R.string.select_network_automatic_summary);
                    break;
                }
                mButtonRoamMode.setSummary(summary);
            }

        }
    }

    /**
     * Writes the two voice roaming flags to match a roaming mode and sets the secure data roaming
     * setting from the stored domestic and international data values. Mode 0 and any mode other
     * than 2, 5 and 6 write nothing. For mode 2, domestic 0 and international 1 add up to 1, so
     * data roaming becomes 1.
     */
    private void storeCdmaRoamingMode(int cdmaRoamingMode) {
        ContentResolver contentResolver = mContext.getContentResolver();

        if (DBG) {
            log("storeCdmaRoamingMode: cdmaRoamingMode = " + cdmaRoamingMode);
        }

        int domesticDataEnable = MotorolaSettings.Global.getInt(
                contentResolver,
                "domestic_data_roaming", 0);
        int internationalDataEnable = MotorolaSettings.Global
                .getInt(contentResolver,
                        "international_data_roaming",
                        0);

        switch (cdmaRoamingMode) {
        case 0:

            break;

        case 2:
            MotorolaSettings.Global.putInt(contentResolver,
                    "domestic_voice_roaming", 1);

            MotorolaSettings.Global.putInt(contentResolver,
                    "international_voice_roaming", 1);

            Settings.Secure.putInt(contentResolver, Settings.Secure.DATA_ROAMING,
                    (domesticDataEnable + internationalDataEnable) == 0 ? 0 : 1);
            break;

        case 5:

            MotorolaSettings.Global
                    .putInt(contentResolver,
                            "domestic_voice_roaming", 1);

            MotorolaSettings.Global
                    .putInt(contentResolver,
                            "international_voice_roaming",
                            0);

            Settings.Secure.putInt(contentResolver, Settings.Secure.DATA_ROAMING,
                    domesticDataEnable);

            break;

        case 6:

            MotorolaSettings.Global.putInt(contentResolver,
                    "domestic_voice_roaming", 0);

            MotorolaSettings.Global.putInt(contentResolver,
                    "international_voice_roaming", 1);

            Settings.Secure.putInt(contentResolver, Settings.Secure.DATA_ROAMING,
                    internationalDataEnable);

            break;

        }
    }
    /**
     * Reads the menu-display and home-only values from OMA DM; an entry that is missing or not
     * numeric keeps the current field value.
     */
    private void getOmadmRoamingSettings() {
        DataProviderAdapter dataProvider = new DataProviderAdapter(
        mContext.getContentResolver());
        if (dataProvider != null) {
            mIsRoamingSettingsMenuDisplay = getOmadmSettingByKey(dataProvider,
                                "./Customization/RoamPreference/MenuDisplay",
                                mIsRoamingSettingsMenuDisplay);

            mIsRoamingSettingsHomeOnly = getOmadmSettingByKey(dataProvider,
                                "./Customization/RoamPreference/HomeOnly",
                                mIsRoamingSettingsHomeOnly);
        }
    }
    /**
     * Returns the OMA DM value parsed as an integer, or defaultValue when the entry is null. The
     * broad catch also covers a null value string and a parse failure, and keeps the default in
     * those cases too.
     */
    private int getOmadmSettingByKey(DataProviderAdapter dataProvider,
            String omadmKey, int defaultValue) {
        int value = defaultValue;
        Data data = dataProvider.get(omadmKey);
        if (data != null) {
            try {
                String strValue = data.getValue();
                value = Integer.parseInt(strValue);
            } catch (Exception e) {
                // keep the default value
            }
        }
        return value;
    }

    /**
     * Receives the replies to the modem requests sent from this activity. The what codes pair each
     * request with its reply handler below.
     */
    private class MyHandler extends Handler {
        static final int MESSAGE_GET_PREFERRED_NETWORK_TYPE = 0;
        static final int MESSAGE_SET_PREFERRED_NETWORK_TYPE = 1;
        static final int MESSAGE_QUERY_CDMA_ROAMING_PREFERENCE = 2;
        static final int MESSAGE_SET_CDMA_ROAMING_PREFERENCE = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_QUERY_CDMA_ROAMING_PREFERENCE:
                handleQueryCdmaRoamingPreference(msg);
                break;
            case MESSAGE_SET_CDMA_ROAMING_PREFERENCE:
                handleSetCdmaRoamingPreference(msg);
                break;

            case MESSAGE_GET_PREFERRED_NETWORK_TYPE:
                handleGetPreferredNetworkTypeResponse(msg);
                break;

            case MESSAGE_SET_PREFERRED_NETWORK_TYPE:
                handleSetPreferredNetworkTypeResponse(msg);
                break;
            }
        }
        /**
         * Reconciles the stored preferred mode with the mode the modem reports in the first
         * element of the result. Any mode from 0 to 11 overwrites a differing stored value and
         * drives the UI; for a mode outside that range, CDMA roaming is reset to off. For example,
         * reported 9 maps to group 0, which gives the GSM / UMTS summary, list value "0" and
         * network-select index 2. A failed query changes nothing.
         */
        private void handleGetPreferredNetworkTypeResponse(Message msg) {
            AsyncResult ar = (AsyncResult) msg.obj;

            if (ar.exception == null) {
                int[] modes = (int[]) ar.result;
                int modemNetworkMode = modes[0];
                int settingsNetworkMode = Settings.Global.getInt(
                        mContext.getContentResolver(),
                        Settings.Global.PREFERRED_NETWORK_MODE,
                        0);

                if (DBG) {
                    log("handleGetPreferredNetworkTypeResponse: modemNetworkMode = "
                            + modemNetworkMode
                            + "settingsNetworkMode = "
                            + settingsNetworkMode);
                }

                if ((modemNetworkMode == 0)
                        || (modemNetworkMode == 1)
                        || (modemNetworkMode == 2)
                        || (modemNetworkMode == 3)
                        || (modemNetworkMode == 4)
                        || (modemNetworkMode == 5)
                        || (modemNetworkMode == 6)
                        || (modemNetworkMode == 7)
                        || (modemNetworkMode == 11)
                        || (modemNetworkMode == 8)
                        || (modemNetworkMode == 9)
                        || (modemNetworkMode == 10)) {

                    if (DBG) {
                        log("handleGetPreferredNetworkTypeResponse: if 1: modemNetworkMode = "
                                + modemNetworkMode);
                    }

                    // check if modemNetworkMode is same with
                    // settingsNetworkMode
                    if (modemNetworkMode != settingsNetworkMode) {
                        if (DBG) {
                            log("handleGetPreferredNetworkTypeResponse: if 2: modemNetworkMode != settingsNetworkMode");
                        }

                        // update settingsNetworkMode as modemNetworkMode
                        settingsNetworkMode = modemNetworkMode;
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Settings.Global.PREFERRED_NETWORK_MODE,
                                modemNetworkMode);
                    }

                    int modem2g3gNM = map2g3gNetworkMode(modemNetworkMode);

                    // Modes in the CDMA groups leave the list alone here, because
                    // handleQueryCdmaRoamingPreference sets it later through setCdmaRoamingUI.
                    if ((4 != modem2g3gNM)
                            && (8 != modem2g3gNM)) {
                        updateRoamingModeSummary(modem2g3gNM);

                        if (mButtonRoamMode != null) {
                            mButtonRoamMode
                                    .setValue(Integer.toString(modem2g3gNM));
                        }
                        setPreferredNetworkUI(map2g3gValue(modemNetworkMode));
                    }

                    // A CDMA roaming query is sent, and the roaming controls stay locked until
                    // handleQueryCdmaRoamingPreference answers.
                    if ((mPhone.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA)
                            || (mPhone.getPhoneType() == 8)
                            || (settingsNetworkMode == 4)
                            || (settingsNetworkMode == 8)) {
                        if (DBG) {
                            log("before MESSAGE_GET_CDMA_ROAMING_PREFERENCE");

                        }

                        mPhone.queryCdmaRoamingPreference(mHandler
                                .obtainMessage(MESSAGE_QUERY_CDMA_ROAMING_PREFERENCE));
                        disabelRoamingUI();
                    }

                    displaySettingsPerNetworkMode(modemNetworkMode);

                } else if (modemNetworkMode == 11) {
                    if (DBG) {
                        log("handleGetPreferredNetworkTypeResponse: lte only: no action");
                    }

                } else {

                    if (DBG) {
                        log("handleGetPreferredNetworkTypeResponse: else: reset to default");
                    }

                    // Any mode outside 0 to 11 lands here.
                    resetCdmaRoamingModeToDefault();

                }
            }
        }
        /**
         * Runs when the modem answers a network-type request. The pending flag is cleared first,
         * because the follow-up requests below set it again. On success the mode is derived from
         * the list value: 1 gives 4 on CDMA-only devices and 8 otherwise, 2 gives 8, 3 gives 4,
         * and 0 takes the network-select choice (0 gives 1, 1 gives 2, 2 gives 3). Any other
         * value, such as the global mode, passes through unchanged. On failure the modem is
         * queried again so the screen shows the modem's real state.
         */
        private void handleSetPreferredNetworkTypeResponse(Message msg) {
            AsyncResult ar = (AsyncResult) msg.obj;

            mSetPrefModeInProgress = false;

            if (ar.exception == null) {
                if (mButtonRoamMode != null) {
                    int networkMode = Integer.valueOf(mButtonRoamMode.getValue());

                    if (networkMode == 1) {
                        if (mIsCDMAOnly) {
                            networkMode = 4;
                        } else {
                            networkMode = 8;
                        }
                    } else if (networkMode == 2) {

                        networkMode = 8;
                    } else if (networkMode == 3) {
                        networkMode = 4;
                    } else if (networkMode == 0) {
                        networkMode = 0;
                        if (mButtonSelectNetwork != null) {
                            // A select value that is missing or not a number stays 3, which
                            // matches no branch and leaves networkMode at 0.
                            int select = 3;
                            try {
                                select = Integer.valueOf(mButtonSelectNetwork.getValue());
                            } catch (NumberFormatException nfe) {
                            }
                            if (select == 0) { // 2g only
                                networkMode = 1;
                            } else if (select == 1) { // 3g only
                                networkMode = 2;
                            } else if (select == 2) { // automatic
                                networkMode = 3;
                            }
                        }

                    }

                    // For example, list "0" with select "1" gives mode 2, map2g3gValue turns it
                    // into index 1, and the 3G summary is shown.
                    setPreferredNetworkUI(map2g3gValue(networkMode));

                    if (DBG)
                        log("handleSetPreferredNetworkTypeResponse. networkMode get from select menu = "
                                        + networkMode);

                    Settings.Global.putInt(mContext.getContentResolver(),
                            Settings.Global.PREFERRED_NETWORK_MODE, networkMode);

                    // After switching a CDMA phone to the global mode, the roaming mode is
                    // recomputed from the voice flags and sent to the modem.
                    if ((mGlobalNetworkMode == networkMode)
                            && (PhoneConstants.PHONE_TYPE_CDMA == mPhone.getPhoneType())) {

                        int domesticVoicEnable = MotorolaSettings.Global
                                .getInt(mContext.getContentResolver(),
                                        "domestic_voice_roaming",
                                        0);
                        int internationalVoicEnable = MotorolaSettings.Global
                                .getInt(mContext.getContentResolver(),
                                        "international_voice_roaming",
                                        0);

                        if (DBG) {
                            log("domesticVoicEnable = " + domesticVoicEnable
                                    + ", internationalVoicEnable = "
                                    + internationalVoicEnable);
                        }

                        // UpdateDomestic and Home
                        if ((domesticVoicEnable == 1) && (internationalVoicEnable == 1)) {
                            mStatusCdmaRoamingMode = 2;

                        } else if ((domesticVoicEnable == 1) && (internationalVoicEnable == 0)) {
                            mStatusCdmaRoamingMode = 5;
                        } else if ((domesticVoicEnable == 0) && (internationalVoicEnable == 1)) {
                            mStatusCdmaRoamingMode = 6;
                        } else {
                            mStatusCdmaRoamingMode = 0;
                        }

                        Settings.Global.putInt(mContext.getContentResolver(),
                                "roaming_settings",
                                mStatusCdmaRoamingMode);

                        mPhone.setCdmaRoamingPreference(mStatusCdmaRoamingMode,
                                mHandler.obtainMessage(MESSAGE_SET_CDMA_ROAMING_PREFERENCE));
                        mSetPrefModeInProgress = true;

                        disabelRoamingUI();
                    }

                    // call setCdmaRoamingPreference for cdma mode
                    if (((networkMode == 8) || (networkMode == 4)) && mSetCdmaRoaming) {
                        mSetCdmaRoaming = false;

                        Settings.Global.putInt(mContext.getContentResolver(),
                                "roaming_settings",
                                mStatusCdmaRoamingMode);

                        if (DBG) {
                            log("mStatusCdmaRoamingMode = "
                                    + mStatusCdmaRoamingMode);

                        }

                        mPhone.setCdmaRoamingPreference(mStatusCdmaRoamingMode,
                                mHandler.obtainMessage(MESSAGE_SET_CDMA_ROAMING_PREFERENCE));
                        mSetPrefModeInProgress = true;

                        disabelRoamingUI();
                    }

                }
            } else {
                mPhone.getPreferredNetworkType(obtainMessage(MESSAGE_GET_PREFERRED_NETWORK_TYPE));
            }

            // Dismissed on success and on failure alike; the field keeps the old reference until
            // the next switch replaces it.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
        /**
         * Sets the list to "1", stores roaming mode 0 and sends it to the modem; the reply goes to
         * handleSetCdmaRoamingPreference.
         */
        private void resetCdmaRoamingModeToDefault() {
            if (mButtonRoamMode != null) {
                mButtonRoamMode.setValue("1");
            }

            // set statusCdmaRoamingMode to roaming off
            mStatusCdmaRoamingMode = 0;

            Settings.Global.putInt(mContext.getContentResolver(),
                    "roaming_settings", 0);

            mPhone.setCdmaRoamingPreference(mStatusCdmaRoamingMode,
                    obtainMessage(MESSAGE_SET_CDMA_ROAMING_PREFERENCE));
            mSetPrefModeInProgress = true;
        }
        /**
         * Handles the CDMA roaming mode reported by the modem. A reported 0, 2, 5 or 6 overwrites
         * a differing roaming_settings value, redraws the controls and updates the voice flags to
         * match; any other value resets roaming to off. On failure only the list is enabled again,
         * and the checkboxes stay disabled.
         */
        private void handleQueryCdmaRoamingPreference(Message msg) {

            if (DBG) {
                log("enter handleQueryCdmaRoamingPreference");
            }

            AsyncResult ar = (AsyncResult) msg.obj;

            if (mButtonRoamMode != null) {
                mButtonRoamMode.setEnabled(true);
            }

            if (ar.exception == null) {
                int[] modes = (int[]) ar.result;
                int statusCdmaRoamingMode = modes[0];

                int settingsRoamingMode = Settings.Global.getInt(
                        mContext.getContentResolver(),
                        "roaming_settings", 0);

                if (DBG) {
                    log("statusCdmaRoamingMode = " + statusCdmaRoamingMode
                            + ", settingsRoamingMode = "
                            + settingsRoamingMode);
                }

                if ((statusCdmaRoamingMode == 0)
                        || (statusCdmaRoamingMode == 2)
                        || (statusCdmaRoamingMode == 5)
                        || (statusCdmaRoamingMode == 6)) {

                    if (statusCdmaRoamingMode != settingsRoamingMode) {
                        settingsRoamingMode = statusCdmaRoamingMode;
                        if (DBG) {
                            log("settingsRoamingMode change to statusCdmaRoamingMode:"
                                    + settingsRoamingMode);
                        }

                        Settings.Global.putInt(mContext.getContentResolver(),
                                "roaming_settings",
                                settingsRoamingMode);
                    }

                    if (DBG) {
                        log("before setCdmaRoamingUI" + settingsRoamingMode);
                    }
                    // setCdmaRoamingUI reads the forced flags and stored data values, and
                    // storeCdmaRoamingMode then brings the voice flags in line with the mode.
                    setCdmaRoamingUI(settingsRoamingMode);

                    storeCdmaRoamingMode(settingsRoamingMode);

                } else {
                    if (DBG) {
                        log("reset cdma roaming mode to default");
                    }
                    resetCdmaRoamingModeToDefault();
                }
            } else {

                if (DBG) {
                    log("ar.exception != null");
                }
            }
        }
        /**
         * Handles the reply to a CDMA roaming request. On success it stores the mode, may start a
         * network-type request to keep the mode consistent, redraws the CDMA controls and applies
         * any data roaming the confirmation dialogs left pending. On failure it queries the modem
         * again and keeps the controls locked. The pending data flags are cleared in every case,
         * so after a failure the requested data change is dropped.
         */
        private void handleSetCdmaRoamingPreference(Message msg) {
            if (DBG) {
                log("enter handleSetCdmaRoamingPreference");
            }

            AsyncResult ar = (AsyncResult) msg.obj;

            if (mButtonRoamMode != null) {
                mButtonRoamMode.setEnabled(true);
            }

            mSetPrefModeInProgress = false;

            if (ar.exception == null) {
                Settings.Global.putInt(mContext.getContentResolver(),
                        "roaming_settings",
                        mStatusCdmaRoamingMode);

                int settingsNetworkMode = Settings.Global.getInt(
                        mContext.getContentResolver(),
                        Settings.Global.PREFERRED_NETWORK_MODE,
                        0);

                if (DBG) {
                    log("handleSetCdmaRoamingPreference mStatusCdmaRoamingMode = "
                            + mStatusCdmaRoamingMode
                            + "settingsNetworkMode = "
                            + settingsNetworkMode);
                }

                // CDMA-only devices must use mode 4; any other stored mode is changed to 4 and
                // sent to the modem.
                if (mIsCDMAOnly) {
                    if (settingsNetworkMode != 4) {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Settings.Global.PREFERRED_NETWORK_MODE,
                                4);

                        mPhone.setPreferredNetworkType(4,
                                mHandler.obtainMessage(MESSAGE_SET_PREFERRED_NETWORK_TYPE));
                        mSetPrefModeInProgress = true;
                    }
                } else {

                    // Roaming turned off while the stored mode is 4 switches the network type to
                    // 8.
                    if ((mStatusCdmaRoamingMode == 0)
                            && (settingsNetworkMode == 4)) {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                Settings.Global.PREFERRED_NETWORK_MODE,
                                8);

                        mPhone.setPreferredNetworkType(8,
                                mHandler.obtainMessage(MESSAGE_SET_PREFERRED_NETWORK_TYPE));
                        mSetPrefModeInProgress = true;
                    }
                }

                if ((settingsNetworkMode == 4)  || (settingsNetworkMode == 8)
                        || (mPhone.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA)) {
                    if (DBG) {
                        log("network mode cdma");
                    }

                    setCdmaRoamingUI(mStatusCdmaRoamingMode);
                }

                // The voice roaming that the data dialog turned on has now been applied, so the
                // pending data roaming can be enabled.
                if ((mSetDomesticDataRoaming)) {
                    changeDataRomingValue(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, 1);
                }

                if (mSetInternationalDataRoaming) {
                    changeDataRomingValue(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, 1);
                }

            } else {
                if (DBG) {
                    log("handleSetCdmaRoamingPreference exception");
                }

                // Re-reads the modem's actual roaming mode; its reply redraws the controls.
                mPhone.queryCdmaRoamingPreference(obtainMessage(MESSAGE_QUERY_CDMA_ROAMING_PREFERENCE));
                disabelRoamingUI();
            }

            mSetDomesticDataRoaming = false;
            mSetInternationalDataRoaming = false;
        }
    }
}
