/*
 * Tracks roaming state for the phone, shows the roaming alert activity for guarded outgoing calls
 * and for changes in data roaming, and keeps the framework's data roaming and CDMA roaming
 * preference in step with the user's roaming settings in the vendor global settings table.
 * Broadcast intents passed to onReceive are queued to mMotoHandler, which dispatches them by
 * action on its looper thread. The static helpers reach the phone through the sMe singleton set in
 * the constructor and mPhone set in onCreate, so they only work after the application has been
 * created. A private SharedPreferences file named after TAG holds the last roaming status code and
 * the data roaming guard override.
 */
package com.motorola.sprintroaming;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.ServiceState.RoamingType;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.Phone.DataRestrictionType;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.TelephonyIntents;
import com.motorola.android.provider.MotorolaSettings;

public class SprintRoamingApp extends Application {
    private static SprintRoamingApp sMe;
    /**
     * Read once when the class loads; every log call in this class is gated on it.
     */
    public static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static final String TAG = "SprintRoamingApp";

    /**
     * Cached copy of the stored roaming status code (0 none, 1 CDMA domestic, 2 CDMA
     * international, 3 GSM). It is reloaded from preferences on every service state change.
     */
    private static int mDataRoamingType;
    /**
     * Set in onCreate and refreshed before each handled intent. getPhone returns it, so a static
     * helper called before onCreate gets null and fails on its first phone call.
     */
    private Phone mPhone;
    private final String PREF_ROAMING_STATUS = "roaming_status";
    private final String ACTION_RESTORE_ROAMING = "com.motorola.sprintroaming.action.RESTORE_ROAMING";
    private final String ACTION_SYNC_ROAMING = "com.motorola.sprintroaming.action.SYNC_ROAMING";

    /**
     * What codes for mMotoHandler: a forwarded broadcast intent, and the completion message of
     * setCdmaRoamingPreference.
     */
    private static final int EVENT_RECEIVED_BROADCAST_INTENT = 1;
    private static final int EVENT_SET_CDMA_ROAMING_PREFERENCE = 2;



    public SprintRoamingApp() {
        super();

        if (DBG)
            Log.d(TAG, "-------------------------");
        if (DBG)
            Log.d(TAG, "SprintRoamingApp::constructor ...");
        if (DBG)
            Log.d(TAG, "-------------------------");
        // Publishes the single instance for the static helpers; getInstance returns null until
        // this runs.
        sMe = this;
    }

    public static SprintRoamingApp getInstance() {
        return sMe;
    }

    static Phone getPhone() {
        return getInstance().mPhone;
    }

    @Override
    public void onCreate() {
        if (DBG)
            Log.v(TAG, "onCreate()...");
        mPhone = PhoneFactory.getDefaultPhone();
    }

    /**
     * Runs handling later, in arrival order, on the handler's thread instead of in the caller's
     * context. The intent travels as the message object.
     */
    public void onReceive(Intent intent) {
        Message msg = Message.obtain();
        msg.what = EVENT_RECEIVED_BROADCAST_INTENT;
        msg.obj = intent;
        mMotoHandler.sendMessage(msg);
    }

    /**
     * Handles broadcast intents forwarded through onReceive() and the result
     * of setting the CDMA roaming preference.
     */
    Handler mMotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_RECEIVED_BROADCAST_INTENT:
                    Intent intent = (Intent) msg.obj;
                    String action = intent.getAction();
                    if (DBG)
                        Log.d(TAG,
                                "EVENT_RECEIVED_BROADCAST_INTENT intent:"
                                        + intent);

                    // Refresh the phone reference before handling the intent.
                    mPhone = PhoneFactory.getDefaultPhone();

                    // Intents with no action, or with an action not listed here, are dropped
                    // without effect.
                    if (action != null) {
                        if (action
                                .equals(TelephonyIntents.ACTION_SERVICE_STATE_CHANGED)) {
                            handleServiceStateChanged(intent);
                        } else if (action.equals(ACTION_RESTORE_ROAMING)) {
                            handleRestoreRoaming();
                        } else if (action.equals(ACTION_SYNC_ROAMING)) {
                            handleSyncRoaming();
                        } else if (action
                                .equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                            handleRoamingCallGuard(intent);
                        }
                    }
                    break;

                // Completion of the request sent in syncNetworkRoaming. It is only logged, and the
                // result is not inspected.
                case EVENT_SET_CDMA_ROAMING_PREFERENCE:
                    if (DBG)
                        Log.d(TAG, "EVENT_SET_CDMA_ROAMING_PREFERENCE");
                    break;
            }

        }
    };

    /**
     * Checks whether an outgoing call needs a roaming call guard. Calls that
     * already carry a guard type, emergency calls and calls without a number
     * never need one.
     */

    // true: call guard needed false: call guard not needed
    public static boolean isCallGuardNeeded(Intent intent) {
        // An extra of 0 means the call has not been marked with a guard type. A nonzero value,
        // like the one handleRoamingCallGuard puts on the alert intent, makes the method return
        // false at once.
        int guardType = intent.getIntExtra("sprint_call_guard", 0);
        boolean needCallGuard = false;

        if (DBG)
            Log.d(TAG, "isCallGuardNeeded intent guard type:"
                    + guardType);
        if (guardType == 0) {
            String number = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // isEmergencyNumber is only asked for a non-null number, and a null number counts as
            // non-emergency before the next check also skips it.
            boolean isEmergencyNumber = number != null ? PhoneNumberUtils
                    .isEmergencyNumber(number) : false;

            if (isEmergencyNumber || number == null) {
                if (DBG)
                    Log.d(TAG,
                            "showCallRoamingGuard emergency call or number empty, quit");
            } else {
                int type = checkRoamingCallGuardType();
                if (DBG)
                    Log.d(TAG, "createRoamingGuard call type:"
                            + type);
                // checkRoamingCallGuardType only returns 0 to 3, so this test is true for any
                // nonzero guard type.
                if (type == 2
                        || type == 1
                        || type == 3) {
                    needCallGuard = true;
                }
            }
        }
        return needCallGuard;
    }

    /**
     * Returns 2 for a CDMA phone on international roaming with international_call_guard above 0, 1
     * for CDMA domestic roaming with domestic_call_guard above 0, 3 for any non-CDMA phone with
     * gsm_voice_roaming_guard above 0, and 0 otherwise. For example, a CDMA phone on INTERNATIONAL
     * roaming type with the setting at 1 gives 2. The roaming flag read here feeds only the log,
     * and on a non-CDMA phone the result depends on the setting alone.
     */
    private static int checkRoamingCallGuardType() {
        Phone phone = getPhone();
        ContentResolver resolver = phone.getContext().getContentResolver();
        int type = 0;
        boolean isRoaming = phone.getServiceState().getVoiceRoaming();
        RoamingType roamingtype = phone.getServiceState().getVoiceRoamingType();

        if (DBG)
            Log.d(TAG, "checkRoamingCallGuardType phone:"
                    + phone.getPhoneType() + ", roaming:" + isRoaming + ", type:"
                    + roamingtype.getTypeString());

        if (phone.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA) {
            if (RoamingType.INTERNATIONAL == roamingtype) {
                if (MotorolaSettings.Global.getInt(resolver,
                        "international_call_guard",
                        0) > 0) {
                    type = 2;
                }
            } else if (RoamingType.DOMESTIC == roamingtype) {
                if (MotorolaSettings.Global.getInt(resolver,
                        "domestic_call_guard",
                        0) > 0) {
                    type = 1;
                }
            }

        } else {
            if (MotorolaSettings.Global.getInt(resolver,
                    "gsm_voice_roaming_guard", 0) > 0) {
                type = 3;
            }
        }

        if (DBG)
            Log.d(TAG, "checkRoamingCallGuardType guard type:"
                    + type);
        return type;
    }

    /**
     * Recomputes the guard type from current state. Unlike isCallGuardNeeded, it checks neither
     * the guard extra nor the number. FLAG_ACTIVITY_NEW_TASK is required because an activity is
     * started from a non-activity context.
     */
    private void handleRoamingCallGuard(Intent intent) {
        int type = checkRoamingCallGuardType();
        if (type != 0) {
            if (DBG)
                Log.d(TAG, "Show Call Guard type: " + type);
            final Intent alertIntent = new Intent(this,
                    SprintRoamingAlert.class);
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The alert receives all of the call intent's extras plus the guard type, so the
            // original number and call data travel with it.
            alertIntent.putExtras(intent);
            alertIntent.putExtra("sprint_call_guard",
                    type);
            startActivity(alertIntent);
        }
    }

    /**
     * The broadcast's ServiceState decides only whether the device has service. The roaming flags
     * come from mPhone's current state. Out of service, emergency only, power off, or a bundle
     * that yields no state all count as no service, and every other state counts as in service.
     */
    private void handleServiceStateChanged(Intent intent) {
        boolean activeNetworkRoaming = true;
        ServiceState state = ServiceState.newFromBundle(intent.getExtras());
        if (state != null) {
            switch (state.getState()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_EMERGENCY_ONLY:
                case ServiceState.STATE_POWER_OFF:
                    activeNetworkRoaming = false;
                    break;
                case ServiceState.STATE_IN_SERVICE:
                default:
                    activeNetworkRoaming = true;
                    break;
            }
        } else {
            activeNetworkRoaming = false;
        }

        boolean isRoaming = mPhone.getServiceState().getDataRoaming();
        boolean isDomRoaming = mPhone.getServiceState().getDataRoamingType() == RoamingType.DOMESTIC;
        boolean isIntRoaming = mPhone.getServiceState()
                .getInternationalRoaming();

        boolean isGsmPhone = mPhone.getPhoneType() == PhoneConstants.PHONE_TYPE_GSM;
        int roamingType = 0;

        // Builds the roaming status code. On CDMA, international (2) takes precedence over
        // domestic (1). GSM gives 3 only while in service. Any other phone type, or no data
        // roaming, gives 0.
        if (isRoaming) {
            if (mPhone.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA) {
                if (isIntRoaming) {
                    roamingType = 2;
                } else if (isDomRoaming) {
                    roamingType = 1;
                }
            } else if (isGsmPhone) {
                if (activeNetworkRoaming) {
                    roamingType = 3;
                }
            }
        }

        // The same private preferences file that the static helpers open through getInstance, so
        // the override written here is the one they read.
        SharedPreferences sharedPref = getSharedPreferences(TAG,
                Context.MODE_PRIVATE);

        mDataRoamingType = sharedPref.getInt(PREF_ROAMING_STATUS,
                0);

        if (DBG)
            Log.d(TAG, "mDataRoamingType:" + mDataRoamingType
                    + " dataRoamingType :" + roamingType + " hasService :"
                    + activeNetworkRoaming);

        // Clear a stored guard override once in service without data roaming.
        if (roamingType == 0
                && activeNetworkRoaming
                && roamingType != sharedPref.getInt(
                        "data_raoming_guard_override",
                        0)) {
            // A reset is written only when the stored override is nonzero, so repeated
            // home-network broadcasts do not write again.
            sharedPref
                    .edit()
                    .putInt("data_raoming_guard_override",
                            0)
                    .apply();
        }

        // Acts only when the code changed and there is service. Losing service leaves the stored
        // code untouched, so regaining service on the same network does not alert again. Example:
        // stored 0, now CDMA international gives 2, which is stored and may alert; the next
        // broadcast still gives 2 and does nothing.
        if ((mDataRoamingType != roamingType) && activeNetworkRoaming) {
            int type = 0;
            if (DBG)
                Log.d(TAG, " Roam state changed, write " + roamingType
                        + "to sharedPref");
            // The new code is stored before the alert decision, so a transition is handled once
            // even when the guard conditions below fail and no alert appears.
            sharedPref.edit()
                    .putInt(PREF_ROAMING_STATUS, roamingType)
                    .apply();
            // An alert is shown only when the data roaming UI setting and the data guard are both
            // on for the roamed type. Example: code 1 with domestic data roaming UI at 1 and the
            // domestic guard unset (which reads as on) gives type 1.
            switch (roamingType) {
                case 1:
                    boolean enableDomRoaming = getDataRoamingEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING);
                    boolean enableDomDataRoamGuard = getDataRoamGuardEnabled(DataRestrictionType.CDMA_DOMESTIC_ROAMING);
                    if (DBG)
                        Log.d(TAG, "Roaming Status doms:" + isDomRoaming
                                + " intl:" + isIntRoaming
                                + " enable:" + enableDomRoaming
                                + " guard:" + enableDomDataRoamGuard);

                    if (isDomRoaming && enableDomRoaming
                            && enableDomDataRoamGuard) {
                        type = 1;
                    }
                    break;
                case 2:
                    boolean enableIntRoaming = getDataRoamingEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING);
                    boolean enableIntDataRoamGuard = getDataRoamGuardEnabled(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING);
                    if (DBG)
                        Log.d(TAG, "Roaming Status intl:" + isIntRoaming
                                + " enable:" + enableIntRoaming
                                + " guard:" + enableIntDataRoamGuard);

                    if (isIntRoaming && enableIntRoaming
                            && enableIntDataRoamGuard) {
                        type = 2;
                    }

                    break;
                case 3:
                    boolean enableRoaming = getDataRoamingEnabled(DataRestrictionType.GSM_ROAMING);

                    boolean enableDataRoamGuard = getDataRoamGuardEnabled(DataRestrictionType.GSM_ROAMING);
                    if (isGsmPhone && enableRoaming
                            && enableDataRoamGuard) {
                        type = 3;
                    }
                    break;
                default:
                    type = 0;
                    break;
            }

            if (type != 0) {
                if (DBG)
                    Log.d(TAG, "Show Roaming DataGuard type: " + type);
                final Intent alertIntent = new Intent(this,
                        SprintRoamingAlert.class);
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Data alerts use the DataGuardType extra, which is separate from the
                // sprint_call_guard extra used for call alerts.
                alertIntent.putExtra("DataGuardType",
                        type);
                startActivity(alertIntent);
            }
        }
    }

    private void handleRestoreRoaming() {
        restoreRoamingSettingsDefault(this);
    }

    /**
     * Runs in this order: voice roaming mode, then international and domestic CDMA data roaming
     * (GSM is not synced here), then the guard override is cleared. Clearing it means later calls
     * to setDataRoamingEnabled and setDataRoamGuardEnabled see no override until one is recorded
     * again.
     */
    private void handleSyncRoaming() {
        syncNetworkRoaming();
        syncDataRoaming(DataRestrictionType.CDMA_INTERNATIONAL_ROAMING);
        syncDataRoaming(DataRestrictionType.CDMA_DOMESTIC_ROAMING);
        
        SharedPreferences sharedPref = getInstance().getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        sharedPref
        .edit()
        .putInt("data_raoming_guard_override",
                0)
        .apply();        
    }

    /**
     * Maps the two voice roaming settings to a mode code: both on gives 2, domestic only gives 5,
     * international only gives 6, and neither gives 0. The global roaming_settings value and the
     * phone's CDMA roaming preference are written only when the stored mode differs from the
     * computed one.
     */
    private void syncNetworkRoaming() {
        Phone phone = getPhone();
        ContentResolver resolver = phone.getContext().getContentResolver();

        final boolean domesticVoice = MotorolaSettings.Global.getInt(
                resolver,
                "domestic_voice_roaming",
                0) > 0;
        final boolean internationalVoice = MotorolaSettings.Global
                .getInt(
                        resolver,
                        "international_voice_roaming",
                        0) > 0;

        int settingsMode = Settings.Global.getInt(resolver,
                "roaming_settings", 0);

        // Map the voice roaming settings to a CDMA roaming mode.
        int statusMode;
        if (domesticVoice && internationalVoice) {
            statusMode = 2;
        } else if (domesticVoice && !internationalVoice) {
            statusMode = 5;
        } else if (!domesticVoice && internationalVoice) {
            statusMode = 6;
        } else {
            statusMode = 0;
        }
        if (DBG)
            Log.d(TAG, "Sync network roaming mode from:" + settingsMode
                    + ", TO:" + statusMode + ", domes:" + domesticVoice
                    + ", intl:" + internationalVoice);

        if (settingsMode != statusMode) {
            Settings.Global.putInt(resolver,
                    "roaming_settings", statusMode);
            // The completion arrives in mMotoHandler as EVENT_SET_CDMA_ROAMING_PREFERENCE.
            phone.setCdmaRoamingPreference(statusMode,
                    mMotoHandler.obtainMessage(EVENT_SET_CDMA_ROAMING_PREFERENCE));
        }
    }

    /**
     * Framework data roaming for the type is made equal to "UI setting on and guard off". Example:
     * UI on and guard on sets the framework to off. It is written only when the value differs, and
     * the stored override is not consulted here.
     */
    private void syncDataRoaming(DataRestrictionType type) {
        Phone phone = getPhone();
        ContentResolver resolver = phone.getContext().getContentResolver();

        boolean isUiRoamingEnabled = getDataRoamingEnabled(type);
        boolean isRoamingEnabled = phone.getDataRoamingEnabled(type);
        boolean isGuardEnabled = getDataRoamGuardEnabled(type);
        if (DBG)
            Log.d(TAG, "Sync Data Roaming type:" + type + ", UI:"
                    + isUiRoamingEnabled + ", FW:" + isRoamingEnabled + ", guard:"
                    + isGuardEnabled);

        if (isUiRoamingEnabled && isGuardEnabled) {
            isUiRoamingEnabled = false;
        }

        if (isRoamingEnabled != isUiRoamingEnabled) {
            if (DBG)
                Log.d(TAG, "Sync Data Roaming:" + type + " to:" + isUiRoamingEnabled);
            phone.setDataRoamingEnabled(type, isUiRoamingEnabled);
        }
    }

    /**
     * Called when the user sets data roaming for a type. It writes the UI setting, may record a
     * guard override, and then pushes the effective value to the phone only when that value
     * differs from the phone's current one.
     */
    public static void setDataRoamingEnabled(DataRestrictionType dataRestrictionType, boolean enabled) {
        Phone phone = getPhone();
        ContentResolver resolver = phone.getContext().getContentResolver();

        ServiceState ss = phone.getServiceState();
        boolean isRoaming = ss.getDataRoaming();
        boolean isDomRoaming = ss.getDataRoamingType() == ServiceState.RoamingType.DOMESTIC;
        boolean isIntRoaming = ss.getInternationalRoaming();
        boolean isGsmPhone = phone.getPhoneType() == PhoneConstants.PHONE_TYPE_GSM;
        boolean curState = getDataRoamingEnabled(dataRestrictionType);

        boolean isRoamingEnabled = phone.getDataRoamingEnabled(dataRestrictionType);

        SharedPreferences sharedPref = getInstance().getSharedPreferences(
                TAG, Context.MODE_PRIVATE);

        int storedGuardOverrideType = sharedPref
                .getInt("data_raoming_guard_override",
                        0);

        // Stored values other than 1, 2 or 3 become NONE, meaning no type has an override.
        DataRestrictionType dataRoamingGuardOverride = intToDataRestrictionType(storedGuardOverrideType);

        if (DBG)
            Log.d(TAG, "setDataOnRoamingEnabled(" + dataRestrictionType + ", "
                    + enabled + ")" + ", isRoaming=" + isRoaming + ", Doms="
                    + isDomRoaming + ", Intl=" + isIntRoaming + ", isGSM="
                    + isGsmPhone + " ,isUIOn=" + curState + ", isOn="
                    + isRoamingEnabled + " , guardoverride=" + dataRoamingGuardOverride);

        // The UI setting is written only on change. NONE has no setting name, so nothing is
        // written for it.
        if (curState != enabled) {
            String dataRoamingMode = getDataRoamingName(dataRestrictionType);
            if (null != dataRoamingMode) {
                MotorolaSettings.Global.putInt(resolver,
                        dataRoamingMode, enabled ? 1 : 0);
            }
        }

        // Enabling the type the device is roaming on right now counts as accepting its guard. For
        // GSM, the check is only that the phone is GSM. An override that already matches this type
        // is not rewritten.
        if (enabled && dataRoamingGuardOverride != dataRestrictionType) {
            // Enabling data for the type currently roamed on overrides its guard.
            if ((dataRestrictionType == DataRestrictionType.CDMA_INTERNATIONAL_ROAMING && isIntRoaming) ||
                    (dataRestrictionType == DataRestrictionType.CDMA_DOMESTIC_ROAMING && isDomRoaming) ||
                    (dataRestrictionType == DataRestrictionType.GSM_ROAMING && isGsmPhone)
                    )  {
                dataRoamingGuardOverride = dataRestrictionType;
                sharedPref
                        .edit()
                        .putInt("data_raoming_guard_override",
                                dataRoamingGuardOverride.ordinal())
                        .apply();
            }
        }

        // Effective value is the requested value, unless the guard is on without a matching
        // override. Example: international CDMA roaming with the guard on and the user enabling
        // data records the override, so the result is true despite the guard.
        boolean enable = enabled
                && (!getDataRoamGuardEnabled(dataRestrictionType) || dataRoamingGuardOverride == dataRestrictionType);

        if (enable != isRoamingEnabled) {
            if (DBG)
                Log.d(TAG, "phone.setDataRoamingEnabled (" + dataRestrictionType + ": "
                        + enable);

            phone.setDataRoamingEnabled(dataRestrictionType, enable);
        }
    }

    /**
     * Reads the UI data roaming setting for the type. An unset setting or the NONE type reads as
     * false.
     */
    public static boolean getDataRoamingEnabled(DataRestrictionType dataRestrictionType) {
        Phone phone = getPhone();
        boolean isDataRoamingEnabled = false;
        ContentResolver resolver = phone.getContext().getContentResolver();

        String dataRoamingMode = getDataRoamingName(dataRestrictionType);
        if (null != dataRoamingMode) {
            isDataRoamingEnabled = MotorolaSettings.Global.getInt(resolver,
                    dataRoamingMode, 0) > 0;
        }
        return isDataRoamingEnabled;
    }

    /**
     * Always writes the guard setting for the type. When update is true, it pushes "UI on and
     * (guard off or override matches this type)" to the phone even if the phone already has that
     * value. The roaming flags read here only feed the log.
     */
    public static void setDataRoamGuardEnabled(DataRestrictionType dataRestrictionType, boolean enabled,
            boolean update) {

        Phone phone = getPhone();
        ContentResolver resolver = phone.getContext().getContentResolver();

        ServiceState ss = phone.getServiceState();
        boolean isRoaming = ss.getDataRoaming();
        boolean isDomRoaming = ss.getDataRoamingType() == ServiceState.RoamingType.DOMESTIC;
        boolean isIntRoaming = ss.getInternationalRoaming();
        boolean isGsmPhone = phone.getPhoneType() == PhoneConstants.PHONE_TYPE_GSM;

        boolean isUiEnabled = getDataRoamingEnabled(dataRestrictionType);

        boolean isDataOn = phone.getDataRoamingEnabled(dataRestrictionType);

        SharedPreferences sharedPref = getInstance().getSharedPreferences(
                TAG, Context.MODE_PRIVATE);

        int storedGuardOverrideType = sharedPref
                .getInt("data_raoming_guard_override",
                        0);

        DataRestrictionType dataRoamingGuardOverride = intToDataRestrictionType(storedGuardOverrideType);

        if (DBG)
            Log.d(TAG, "setDataRoamGuardEnabled(" + dataRestrictionType + ", "
                    + enabled + ")" + ", isRoaming=" + isRoaming + ", Doms="
                    + isDomRoaming + ", Intl=" + isIntRoaming + ", isGSM="
                    + isGsmPhone + "isUIOn=" + isUiEnabled + ", isOn="
                    + isDataOn);

        String dataRoamingGuard = getDataRoamGuardName(dataRestrictionType);
        if (null != dataRoamingGuard) {
            MotorolaSettings.Global.putInt(resolver,
                    dataRoamingGuard, enabled ? 1 : 0);
        }

        if (update) {
            phone.setDataRoamingEnabled(dataRestrictionType,
                    isUiEnabled && (!enabled || dataRoamingGuardOverride == dataRestrictionType));
        }
    }

    /**
     * An unset guard setting reads as enabled because the default is 1, while NONE reads as false.
     * Because of this default, handleServiceStateChanged and syncDataRoaming treat guards as on
     * until they are configured.
     */
    public static boolean getDataRoamGuardEnabled(DataRestrictionType dataRestrictionType) {
        Phone phone = getPhone();
        boolean isDataRoamingGuardEnabled = false;
        ContentResolver resolver = phone.getContext().getContentResolver();
        String dataRoamingGuard = getDataRoamGuardName(dataRestrictionType);
        if (null != dataRoamingGuard) {
            isDataRoamingGuardEnabled = MotorolaSettings.Global.getInt(resolver,
                    dataRoamingGuard, 1) > 0;
        }
        return isDataRoamingGuardEnabled;
    }
    
    
    /**
     * Writes resource defaults for the voice, data UI, call guard, data guard and SMS guard
     * settings. gsm_data_roaming_ui is not among them. Only settings change here; the phone itself
     * is updated through the sync action.
     */
    public static void restoreRoamingSettingsDefault(Context context){
        ContentResolver resolver = context.getContentResolver();
        Resources res = context.getResources();

        // Restore default roaming settings values.
        MotorolaSettings.Global.putInt(resolver,
                "domestic_voice_roaming",
                res.getInteger(R.integer.def_domestic_voice_roaming));
        MotorolaSettings.Global.putInt(resolver,
                "domestic_data_roaming_ui",
                res.getInteger(R.integer.def_domestic_data_roaming));
        MotorolaSettings.Global.putInt(resolver,
                "domestic_call_guard",
                res.getInteger(R.integer.def_domestic_call_guard));
        MotorolaSettings.Global.putInt(resolver,
                "domestic_data_roaming_guard",
                res.getInteger(R.integer.def_domestic_data_roaming_guard));
        MotorolaSettings.Global.putInt(resolver,
                "international_voice_roaming",
                res.getInteger(R.integer.def_international_voice_roaming));
        MotorolaSettings.Global.putInt(resolver,
                "international_data_roaming_ui",
                res.getInteger(R.integer.def_international_data_roaming));
        MotorolaSettings.Global.putInt(resolver,
                "international_call_guard",
                res.getInteger(R.integer.def_international_call_guard));
        MotorolaSettings.Global.putInt(resolver,
                "international_data_roaming_guard",
                res.getInteger(R.integer.def_international_data_roaming_guard));
        MotorolaSettings.Global.putInt(resolver,
                "international_outgoingsms_guard",
                res.getInteger(R.integer.def_international_outgoingsms_guard));
        MotorolaSettings.Global.putInt(resolver,
                "gsm_voice_roaming_guard",
                res.getInteger(R.integer.def_gsm_voice_roaming_guard));
        MotorolaSettings.Global.putInt(resolver,
                "gsm_data_guard",
                res.getInteger(R.integer.def_gsm_data_guard));
        MotorolaSettings.Global.putInt(resolver,
                "gsm_outgoing_sms_guard",
                res.getInteger(R.integer.def_gsm_outgoing_sms_guard));
    }    

    /**
     * Maps a restriction type to its UI data roaming setting name. NONE gives null, and callers
     * then skip the read or write.
     */
    private static String getDataRoamingName(DataRestrictionType type) {
        String dataRoamingMode = null;

        switch(type){
        case CDMA_DOMESTIC_ROAMING:
            dataRoamingMode = "domestic_data_roaming_ui";
            break;
        case CDMA_INTERNATIONAL_ROAMING:
            dataRoamingMode = "international_data_roaming_ui";
            break;
        case GSM_ROAMING:
            dataRoamingMode = "gsm_data_roaming_ui";
            break;
        case NONE:
        default:
            break;        
        }
        return dataRoamingMode;
    }

    /**
     * Maps a restriction type to its data guard setting name. NONE gives null, so
     * getDataRoamGuardEnabled returns false and setDataRoamGuardEnabled writes nothing.
     */
    private static String getDataRoamGuardName(DataRestrictionType type) {
        String dataRoamingGuard = null;

        switch(type){
        case CDMA_DOMESTIC_ROAMING:
            dataRoamingGuard = "domestic_data_roaming_guard";
            break;
        case CDMA_INTERNATIONAL_ROAMING:
            dataRoamingGuard = "international_data_roaming_guard";
            break;
        case GSM_ROAMING:
            dataRoamingGuard = "gsm_data_guard";
            break;
        case NONE:
        default:
            break;        
        }

        return dataRoamingGuard;
    }
    
    /**
     * Decodes the stored override. 1, 2 and 3 map to domestic, international and GSM, and 0 or any
     * other value maps to NONE.
     */
    private static DataRestrictionType intToDataRestrictionType(int type) {
        DataRestrictionType returnType = DataRestrictionType.NONE;
        switch(type){
        case 1:
            returnType = DataRestrictionType.CDMA_DOMESTIC_ROAMING;
            break;
        case 2:
            returnType = DataRestrictionType.CDMA_INTERNATIONAL_ROAMING;
            break;
        case 3:
            returnType = DataRestrictionType.GSM_ROAMING;
            break;
        case 0:
        default:
            break;        
        }
        return returnType;
    }    
}
