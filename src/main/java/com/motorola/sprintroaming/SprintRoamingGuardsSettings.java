/*
 * Shows a settings screen of roaming guard checkboxes and keeps it in step with the stored guard
 * values. onCreate loads the preference XML and finds eight checkboxes by key. It removes the two
 * SMS guards when a resource flag turns them off, and the whole GSM group on CDMA-only devices,
 * setting the matching fields to null. onResume uses the phone type and the preferred network mode
 * to decide which guards can be changed, then loads each checkbox's state. onPreferenceTreeClick
 * sends each tap to one of three writer methods: call and SMS guards are stored as integers in
 * MotorolaSettings.Global, and data guards go through SprintRoamingApp.
 */
package com.motorola.sprintroaming;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.provider.MotorolaSettings;

public class SprintRoamingGuardsSettings extends PreferenceActivity {

    /**
     * Set in onCreate and used by onResume and all three writer methods for every settings read
     * and write.
     */
    private ContentResolver mContentResolver;

    private CheckBoxPreference mDomesticDataGuard;

    private CheckBoxPreference mDomesticCallGuard;

    private CheckBoxPreference mInterDataGuard;

    private CheckBoxPreference mInterCallGuard;

    private CheckBoxPreference mInterOutgoingSmsGuard;

    private CheckBoxPreference mGSMDataGuard;

    private CheckBoxPreference mGSMCallGuard;

    private CheckBoxPreference mGSMOutgoingSmsGuard;

    /**
     * Replaced in onCreate by the resource value; when false, both outgoing SMS checkboxes are
     * taken off the screen.
     */
    private boolean mSMSGuardEnabled = true;

    /**
     * The default phone; onResume compares its type with PhoneConstants.PHONE_TYPE_CDMA to pick
     * which guard set is editable.
     */
    private Phone mPhone;

    /**
     * True only when the system property reads exactly 0; otherwise it keeps its initial false.
     */
    private boolean mIsCDMAOnly = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContentResolver = getContentResolver();
        mPhone = PhoneFactory.getDefaultPhone();

        // Must run before the findPreference lookups below, which return null for keys not present
        // in the loaded XML.
        addPreferencesFromResource(R.xml.sprint_roaming_guards);

        PreferenceScreen prefSet = getPreferenceScreen();
        // Without a preference screen, every checkbox field stays null.
        if (prefSet != null) {
            mDomesticCallGuard = (CheckBoxPreference) prefSet
                    .findPreference("domestic_voice_guard_key");
            mDomesticDataGuard = (CheckBoxPreference) prefSet
                    .findPreference("domestic_data_guard_key");
            mInterCallGuard = (CheckBoxPreference) prefSet
                    .findPreference("international_voice_guard_key");
            mInterDataGuard = (CheckBoxPreference) prefSet
                    .findPreference("international_data_guard_key");
            mInterOutgoingSmsGuard = (CheckBoxPreference) prefSet
                    .findPreference("international_outgoingsms_guard_key");
            mGSMCallGuard = (CheckBoxPreference) prefSet
                    .findPreference("gsm_voice_guard_key");
            mGSMDataGuard = (CheckBoxPreference) prefSet
                    .findPreference("gsm_data_guard_key");
            mGSMOutgoingSmsGuard = (CheckBoxPreference) prefSet
                    .findPreference("gsm_outgoingsms_guard_key");

            // When this flag is false, each SMS checkbox is removed from its category, and its
            // field is set to null only if the removal happened, so a null field means the
            // checkbox is not on screen.
            mSMSGuardEnabled = getResources().getBoolean(R.bool.enable_sms_roaming_guard);
            if (!mSMSGuardEnabled) {
                PreferenceCategory prefCategory = (PreferenceCategory) prefSet
                        .findPreference("international_cdma_guards_key");
                if (prefCategory != null && mInterOutgoingSmsGuard != null) {
                    prefCategory.removePreference(mInterOutgoingSmsGuard);
                    mInterOutgoingSmsGuard = null;
                }

                prefCategory = (PreferenceCategory) prefSet
                        .findPreference("gsm_guards_key");
                if (prefCategory != null && mGSMOutgoingSmsGuard != null) {
                    prefCategory.removePreference(mGSMOutgoingSmsGuard);
                    mGSMOutgoingSmsGuard = null;
                }
            }

            // The default of 1 means a device without this property keeps its GSM guards; only an
            // explicit 0 counts as CDMA-only.
            mIsCDMAOnly = SystemProperties.getInt(
                    "telephony.lteOnCdmaDevice", 1) == 0;

            if (mIsCDMAOnly) {
                PreferenceGroup prefGroup = (PreferenceGroup) prefSet
                        .findPreference("gsm_guards_key");
                if (prefGroup != null) {
                    // The group's children are cleared and then the group itself is removed from
                    // the screen; the three GSM fields are set to null so the null checks in
                    // onResume skip them.
                    prefGroup.removeAll();
                    prefSet.removePreference(prefGroup);
                    mGSMCallGuard = null;
                    mGSMDataGuard = null;
                    mGSMOutgoingSmsGuard = null;
                }
            }
        }
    }

    /**
     * Runs on every return to the screen, so it picks up forced flags and guard values changed
     * elsewhere since the last visit.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Check if GUARD_FORCED is set in settings
        int domesticDataGuardEnableForced = MotorolaSettings.Global.getInt(
                mContentResolver, "domestic_data_roaming_guard_forced",
                0);
        int domesticCallGuardEnableForced = MotorolaSettings.Global.getInt(
                mContentResolver, "domestic_call_guard_forced", 0);
        int interCallGuardEnableForced = MotorolaSettings.Global.getInt(
                mContentResolver, "international_call_guard_forced",
                0);
        int interDataGuardEnableForced = MotorolaSettings.Global.getInt(
                mContentResolver, "international_data_roaming_guard_forced",
                0);
        int interSMSGuardEnableForced = MotorolaSettings.Global.getInt(
                mContentResolver, "international_outgoingsms_guard_forced",
                0);
        // Defaults to 0 when unset; only modes 4 and 8 count as CDMA here, alongside a CDMA phone
        // type.
        int settingsNetworkMode = android.provider.Settings.Global.getInt(mContentResolver,
                android.provider.Settings.Global.PREFERRED_NETWORK_MODE, 0);

        // only enable change for guard setting in CDMA phone (phone type 2, network modes 4 and 8)
        if (mPhone.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA
                || settingsNetworkMode == 4
                || settingsNetworkMode == 8) {
            // Each CDMA guard stays editable unless its forced flag is exactly 1; a flag of 0, or
            // any other value such as 2, leaves it editable. The GSM guards are always greyed out
            // in this branch.
            mDomesticCallGuard.setEnabled(!(domesticCallGuardEnableForced == 1));
            mDomesticDataGuard.setEnabled(!(domesticDataGuardEnableForced == 1));
            mInterCallGuard.setEnabled(!(interCallGuardEnableForced == 1));
            mInterDataGuard.setEnabled(!(interDataGuardEnableForced == 1));
            if (mInterOutgoingSmsGuard != null) {
                mInterOutgoingSmsGuard.setEnabled(!(interSMSGuardEnableForced ==
                        1));
            }
            if (mGSMCallGuard != null) {
                mGSMCallGuard.setEnabled(false);
            }
            if (mGSMDataGuard != null) {
                mGSMDataGuard.setEnabled(false);
            }
            if (mGSMOutgoingSmsGuard != null) {
                mGSMOutgoingSmsGuard.setEnabled(false);
            }
        } else {
            // In the non-CDMA case, for example a GSM phone with network mode 0, all CDMA guards
            // are greyed out and the remaining GSM guards are editable whatever the forced flags
            // say.
            mDomesticCallGuard.setEnabled(false);
            mDomesticDataGuard.setEnabled(false);
            mInterCallGuard.setEnabled(false);
            mInterDataGuard.setEnabled(false);
            if (mInterOutgoingSmsGuard != null) {
                mInterOutgoingSmsGuard.setEnabled(false);
            }
            if (mGSMCallGuard != null) {
                mGSMCallGuard.setEnabled(true);
            }
            if (mGSMDataGuard != null) {
                mGSMDataGuard.setEnabled(true);
            }
            if (mGSMOutgoingSmsGuard != null) {
                mGSMOutgoingSmsGuard.setEnabled(true);
            }
        }

        // Stored guards default to 1, so a setting that was never written shows as checked; any
        // positive value counts as on, and 0 or a negative value as off.
        boolean switchState =
                MotorolaSettings.Global.getInt(mContentResolver, "domestic_call_guard", 1) > 0;
        mDomesticCallGuard.setChecked(switchState);

        // Data guards are read through SprintRoamingApp, the same path changeDataGuardValue writes
        // to, not straight from settings.
        switchState = SprintRoamingApp
                .getDataRoamGuardEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING);
        mDomesticDataGuard.setChecked(switchState);

        switchState =
                MotorolaSettings.Global.getInt(mContentResolver,
                        "international_call_guard", 1) > 0;
        mInterCallGuard.setChecked(switchState);

        switchState = SprintRoamingApp
                .getDataRoamGuardEnabled(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING);
        mInterDataGuard.setChecked(switchState);

        // The checked state is loaded even when a checkbox is disabled, so a forced guard still
        // shows its current value.
        if (mInterOutgoingSmsGuard != null) {
            switchState =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "international_outgoingsms_guard", 1) > 0;
            mInterOutgoingSmsGuard.setChecked(switchState);
        }

        if (mGSMCallGuard != null) {
            switchState =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "gsm_voice_roaming_guard", 1) > 0;
            mGSMCallGuard.setChecked(switchState);
        }
        if (mGSMDataGuard != null) {
            switchState = SprintRoamingApp
                    .getDataRoamGuardEnabled(Phone.DataRestrictionType.GSM_ROAMING);
            mGSMDataGuard.setChecked(switchState);
        }
        if (mGSMOutgoingSmsGuard != null) {
            switchState =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "gsm_outgoing_sms_guard", 1) > 0;
            mGSMOutgoingSmsGuard.setChecked(switchState);
        }
    }

    /**
     * The framework toggles a checkbox before calling this, so isChecked gives the new state. The
     * tapped preference is matched by reference against the fields and routed with key 0 for
     * domestic, 1 for international and 2 for GSM.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean ret = true;
        // ACTION: Domestic Data Guard
        if (preference == mDomesticDataGuard) {
            if (mDomesticDataGuard.isChecked()) {
                changeDataGuardValue(0, true);
            } else {
                changeDataGuardValue(0, false);
            }
        } // ACTION: DOMESTIC Call Guard
        else if (preference == mDomesticCallGuard) {
            if (mDomesticCallGuard.isChecked()) {
                changeCallGuardValue(0, 1);
            } else {
                changeCallGuardValue(0, 0);
            }
        } // ACTION: Interanational Data Guard
        else if (preference == mInterDataGuard) {
            if (mInterDataGuard.isChecked()) {
                changeDataGuardValue(1, true);
            } else {
                changeDataGuardValue(1, false);
            }
        } // ACTION: Interanational Call Guard
        else if (preference == mInterCallGuard) {
            if (mInterCallGuard.isChecked()) {
                changeCallGuardValue(1, 1);
            } else {
                changeCallGuardValue(1, 0);
            }
        } // ACTION: International Outgoing SMS Guard
        else if (preference == mInterOutgoingSmsGuard) {
            if (mInterOutgoingSmsGuard.isChecked()) {
                changeOutgoingSMSGuardValue(1,
                        1);
            } else {
                changeOutgoingSMSGuardValue(1,
                        0);
            }
        } // ACTION: GSM Data Guard
        else if (preference == mGSMDataGuard) {
            if (mGSMDataGuard.isChecked()) {
                changeDataGuardValue(2, true);
            } else {
                changeDataGuardValue(2, false);
            }
        } // ACTION: GSM Call Guard
        else if (preference == mGSMCallGuard) {
            if (mGSMCallGuard.isChecked()) {
                changeCallGuardValue(2, 1);
            } else {
                changeCallGuardValue(2, 0);
            }
        } // ACTION: GSM Outgoing SMS Guard
        else if (preference == mGSMOutgoingSmsGuard) {
            if (mGSMOutgoingSmsGuard.isChecked()) {
                changeOutgoingSMSGuardValue(2, 1);
            } else {
                changeOutgoingSMSGuardValue(2, 0);
            }
        } else {
            // For a preference that matches none of the fields, the screen passed in is disabled
            // and false is returned.
            preferenceScreen.setEnabled(false);
            ret = false;
        }

        return ret;
    }

    /**
     * Key 0 selects CDMA domestic and key 1 CDMA international; any other key, such as the 2 sent
     * by the GSM checkbox, selects GSM roaming. The third argument is always true.
     */
    private void changeDataGuardValue(int key, boolean enable) {
        if (key == 0) {
            SprintRoamingApp.setDataRoamGuardEnabled(
                    Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, enable, true);
        } else if (key == 1) {
            SprintRoamingApp.setDataRoamGuardEnabled(
                    Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, enable, true);
        } else {
            SprintRoamingApp.setDataRoamGuardEnabled(
                    Phone.DataRestrictionType.GSM_ROAMING, enable, true);
        }
    }

    /**
     * Writes 1 for checked and 0 for unchecked, which onResume reads back with its
     * greater-than-zero test. Key 0 writes the domestic setting, key 1 the international one, and
     * any other key the GSM voice setting.
     */
    private void changeCallGuardValue(int key, int value) {
        if (key == 0) {
            MotorolaSettings.Global.putInt(mContentResolver, "domestic_call_guard", value);
        } else if (key == 1) {
            MotorolaSettings.Global.putInt(mContentResolver, "international_call_guard", value);
        } else {
            MotorolaSettings.Global.putInt(mContentResolver, "gsm_voice_roaming_guard", value);
        }
    }

    /**
     * Only key 1 writes the international SMS setting; any other key, including 2 from the GSM
     * checkbox, writes the GSM one. There is no domestic SMS guard.
     */
    private void changeOutgoingSMSGuardValue(int key, int value) {
        if (key == 1) {
            MotorolaSettings.Global.putInt(mContentResolver, "international_outgoingsms_guard", value);
        } else {
            MotorolaSettings.Global.putInt(mContentResolver, "gsm_outgoing_sms_guard", value);
        }
    }
}
