/*
 * Exposes a remote interface through which callers read and change CDMA roaming behaviour: the
 * roaming indicator, the roaming guard flags, the modem's CDMA roaming preference and a subscriber
 * ID fetched from a separate system service. Modem calls are asynchronous, so each one goes
 * through sendRequest, which posts it to a Handler on the main looper and blocks until the Phone's
 * completion message stores an AsyncResult in a shared request object and wakes the waiter. onBind
 * must run before any binder method, because it fills in the phone, content resolver and handler
 * those methods use. Setting the roaming mode writes the modem preference, mirrors it into global
 * settings, may first restore roaming defaults, and then aligns the preferred network type.
 */
package com.motorola.sprintroaming;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.provider.MotorolaSettings;
import com.qualcomm.atfwd.IAtCmdSprintService;
import com.sprint.extension.ISprintExtensionService;

public class SprintRoamingService extends Service {
    private static final boolean DBG = SprintRoamingApp.DBG;
    /**
     * Network type requested when roaming mode 1 is set. It is chosen once in onCreate: 10 when
     * the LTE global-phone resource flag is true, otherwise 7.
     */
    private int mGlobalNetworkMode;

    @Override
    public void onCreate() {
        if (DBG) Log.d(TAG, "onCreate");
        super.onCreate();

        if (getResources().getBoolean(R.bool.ftr_lte_global_phone)) {
            mGlobalNetworkMode = NT_MODE_LTE_CDMA_EVDO_GSM_WCDMA;
        } else {
            mGlobalNetworkMode = NT_MODE_GLOBAL;
        }
    }

    @Override
    public void onDestroy() {
        if (DBG) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DBG) Log.d(TAG, "onBind");
        // These fields are set here rather than in onCreate, and every binder method dereferences
        // them, so they stay null until the first bind. Handler's no-argument constructor takes
        // the current thread's looper, and onBind runs on the service's main thread, so the
        // handler serves the main looper.
        mContentResolver = getContentResolver();
        mPhone = PhoneFactory.getDefaultPhone();
        // The null check keeps one handler across rebinds, so every request goes to the same
        // looper.
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new MainThreadHandler();
        }
        return mBinder;
    }

    /**
     * Binder methods run on binder threads rather than the main thread, which is what lets them
     * block inside sendRequest without tripping its looper check.
     */
    private IAtCmdSprintService.Stub mBinder = new IAtCmdSprintService.Stub() {
        public int getCdmaRoamingIndicator() {
            // Read from the phone's current service state; no modem round trip is made.
            int state = mPhone.getServiceState().getCdmaRoamingIndicator();
            if (DBG) Log.d(TAG, "getCdmaRoamingIndicator:" + state);
            return state;
        }

        public void setAllRoamingGuardEnabled(boolean bNeedGuard){
            if (DBG) Log.d(TAG, "setAllRoamingGuardEnabled:" + bNeedGuard);
            // One flag is written to all three call and SMS guard keys and passed to both CDMA
            // data guards, so all five guards are switched together.
            int enable = bNeedGuard ? 1 : 0;
            MotorolaSettings.Global.putInt(mContentResolver,
                    "domestic_call_guard", enable);
            MotorolaSettings.Global.putInt(mContentResolver,
                    "international_call_guard", enable);
            MotorolaSettings.Global.putInt(mContentResolver,
                    "international_outgoingsms_guard", enable);
            SprintRoamingApp.setDataRoamGuardEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                    bNeedGuard, true);
            SprintRoamingApp.setDataRoamGuardEnabled(Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                    bNeedGuard, true);
        }

        // Returns false only when all five guard keys read 0, and a missing key counts as 0. Any
        // other combination returns true, including values other than 0 or 1: with every key at 2,
        // the first test fails, the second fails, and the final return gives true.
        public boolean getRoamingGuardEnabled(){
            int domesticDataGuardEnable = MotorolaSettings.Global.getInt(mContentResolver,
                    "domestic_data_roaming_guard", 0);

            int domesticCallGuardEnable = MotorolaSettings.Global.getInt(mContentResolver,
                    "domestic_call_guard", 0);

            int interDataGuardEnable =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "international_data_roaming_guard", 0);
            int interCallGuardEnable =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "international_call_guard", 0);
            int interSMSGuardEnable =
                    MotorolaSettings.Global.getInt(mContentResolver,
                            "international_outgoingsms_guard", 0);

            if (domesticDataGuardEnable == 0 && domesticCallGuardEnable == 0
                    && interCallGuardEnable == 0 && interDataGuardEnable == 0
                    && interSMSGuardEnable == 0) {
                return false;
            }

            if ((1 == domesticDataGuardEnable) || (1 == domesticCallGuardEnable)
                    || (1 == interCallGuardEnable) || (1 == interDataGuardEnable)
                    || (1 == interSMSGuardEnable)) {
                return true;
            }

            return true;
        }

        // Collapses the modem preference to three values: -1 when the query failed, 0 for home
        // only, and 1 for any other value, such as 2, 5 or 6.
        public int getCdmaRoamingMode() {
            if (DBG) Log.d(TAG, "getCdmaRoamingMode");
            int modemCdmaRoamingMode = queryCdmaRoamingMode();
            int roamingMode = -1;

            switch (modemCdmaRoamingMode) {
            case CDMA_RM_INVALID:
                roamingMode = -1;
                break;
            case CDMA_RM_HOME:
                roamingMode = 0;
                break;
            default:
                roamingMode = 1;
                break;
            }
            if (DBG) Log.d(TAG, "getCdmaRoamingMode:" + roamingMode);
            return roamingMode;
        }

        // The return value reflects only the CDMA preference step; the network-type result is
        // logged but not returned. A roamingMode other than 0 or 1, such as 2, skips both steps'
        // writes and returns true after a successful query.
        public boolean setCdmaRoamingMode(int roamingMode) {
            if (DBG) Log.d(TAG, "setCdmaRoamingMode:" + roamingMode);

            boolean roamingSetSucceed = false;
            boolean networkSetSucceed = true;
            int modemCdmaRoamingMode = queryCdmaRoamingMode();

            // A failed query stops everything, so neither the CDMA preference nor the network type
            // is written.
            if (modemCdmaRoamingMode == CDMA_RM_INVALID) {
                if (DBG) Log.d(TAG, "setCdmaRoamingMode fail to queryCdmaRoamingMode");
                return false;
            }

            // if setting is not changed, return succeed
            if (roamingMode == 0 && modemCdmaRoamingMode != CDMA_RM_HOME
                    || roamingMode == 1 && modemCdmaRoamingMode == CDMA_RM_HOME) {

                // when turning on, restore all cdma settings to default first
                if (roamingMode == 1) {
                    // Defaults are restored before the voice keys are read below, so the new mode
                    // is derived from the values restoreDefault leaves behind.
                    restoreDefault();
                }

                // For mode 1, any voice value above 0 counts as on. Both on gives 2, domestic only
                // gives 5, international only gives 6, and neither gives 0, so the modem stays
                // home-only. For example, domestic 1 and international 0 selects 5.
                int cdmaModeValue = CDMA_RM_INVALID;
                boolean bDomesticVoicEnable;
                boolean bInternationalVoicEnable;
                int iVoiceValue = MotorolaSettings.Global.getInt(
                        mContentResolver,
                        "domestic_voice_roaming", 0);
                bDomesticVoicEnable = iVoiceValue > 0;
                iVoiceValue = MotorolaSettings.Global.getInt(
                        mContentResolver,
                        "international_voice_roaming", 0);
                bInternationalVoicEnable = iVoiceValue > 0;

                if (roamingMode == 0) {
                    cdmaModeValue = CDMA_RM_HOME;
                } else {
                    if (bDomesticVoicEnable && !bInternationalVoicEnable) {
                        cdmaModeValue = CDMA_RM_DOMESTIC_ONLY;
                    } else if (bDomesticVoicEnable && bInternationalVoicEnable) {
                        cdmaModeValue = CDMA_RM_ROAMING;
                    } else if (!bDomesticVoicEnable && bInternationalVoicEnable) {
                        cdmaModeValue = CDMA_RM_INTERNATIONAL_ONLY;
                    } else {
                        cdmaModeValue = CDMA_RM_HOME;
                    }
                }

                // sendRequest throws RuntimeException when called on the handler's own looper.
                // That exception is caught here and counted as a failed write.
                AsyncResult ar = null;
                try {
                    ar = (AsyncResult) sendRequest(EVENT_SET_CDMA_ROAMING_PREFERENCE,
                            cdmaModeValue);
                    if (ar.exception == null) {
                        roamingSetSucceed = true;
                    }
                } catch (RuntimeException e) {
                    roamingSetSucceed = false;
                }
                // only if cdma in modem changed, write change to settings
                if (roamingSetSucceed) {
                    // The global key is written only after the modem accepts the value, so the
                    // setting follows the modem and is not set ahead of it.
                    Settings.Global.putInt(mContentResolver,
                            "roaming_settings", cdmaModeValue);
                }
            } else {
                // as cdma mode does not change, we assume the modem is all right
                roamingSetSucceed = true;
            }
            // align the preferred network type with the requested roaming mode
            int modemNetworkMode = getPreferNetwork();
            // Mode 0 accepts either 8 or 4 as already correct. Any other value, including -1 from
            // a failed query, causes 8 to be written. Mode 1 needs an exact match with
            // mGlobalNetworkMode; otherwise that value is written.
            if (roamingMode == 0) {
                if (modemNetworkMode == NT_MODE_LTE_CDMA_EVDO
                        || modemNetworkMode == NT_MODE_CDMA) {
                    networkSetSucceed = true;
                } else {
                    networkSetSucceed = setPreferNetwork(NT_MODE_LTE_CDMA_EVDO);
                }
            } else if (roamingMode == 1) {
                if (modemNetworkMode == mGlobalNetworkMode) {
                    networkSetSucceed = true;
                } else {
                    networkSetSucceed = setPreferNetwork(mGlobalNetworkMode);
                }
            }
            if (DBG) {
                Log.d(TAG, "setCdmaRoamingMode Succeed:" + roamingSetSucceed +
                        " set network:" + networkSetSucceed);
            }
            // A failed network-type write still returns true when the CDMA step succeeded.
            return roamingSetSucceed;
        }

        // Returns null when the named system service is not registered or the remote call throws;
        // otherwise it returns whatever the service's getString gives for the fixed argument.
        public String getMsid() {
            String msid = null;

            ISprintExtensionService sprintService = ISprintExtensionService.Stub.asInterface(
                    ServiceManager.getService("sprintextension"));

            if (sprintService == null) {
                if (DBG) Log.d(TAG, "Unable to find ISprintExtensionService interface !!!");
            } else {
                try {
                    msid = sprintService.getString(35);
                } catch (RemoteException ex) {
                    if (DBG) Log.d(TAG, "ISprintExtensionService threw RemoteException" + ex);
                }
            }

            return msid;
        }
    };

    /**
     * The codes come in pairs. Each odd code asks the handler to call the Phone, and the even code
     * after it is the completion that stores the result and wakes the caller.
     */
    private static final int EVENT_QUERY_CDMA_ROAMING_PREFERENCE = 1;
    private static final int EVENT_QUERY_CDMA_ROAMING_PREFERENCE_DONE = 2;
    private static final int EVENT_SET_CDMA_ROAMING_PREFERENCE = 3;
    private static final int EVENT_SET_CDMA_ROAMING_PREFERENCE_DONE = 4;
    private static final int EVENT_QUERY_PREFERRED_NETWORK_TYPE = 5;
    private static final int EVENT_QUERY_PREFERRED_NETWORK_TYPE_DONE = 6;
    private static final int EVENT_SET_PREFERRED_NETWORK_TYPE = 7;
    private static final int EVENT_SET_PREFERRED_NETWORK_TYPE_DONE = 8;

    /**
     * Modem CDMA roaming preference values used here. -1 is also what queryCdmaRoamingMode returns
     * when its query fails.
     */
    private static final int CDMA_RM_INVALID = -1;
    private static final int CDMA_RM_HOME = 0;
    private static final int CDMA_RM_ROAMING = 2;
    private static final int CDMA_RM_DOMESTIC_ONLY = 5;
    private static final int CDMA_RM_INTERNATIONAL_ONLY = 6;

    /**
     * Preferred network type values that are compared with the modem's value and written back to
     * it.
     */
    private static final int NT_MODE_CDMA = 4;
    private static final int NT_MODE_GLOBAL = 7;
    private static final int NT_MODE_LTE_CDMA_EVDO = 8;
    private static final int NT_MODE_LTE_CDMA_EVDO_GSM_WCDMA = 10;

    private static final String TAG = "SprintRoamingService";

    private Phone mPhone;
    private ContentResolver mContentResolver;
    private MainThreadHandler mMainThreadHandler;

    /**
     * A null result means the request is still pending. The matching completion case stores the
     * non-null AsyncResult, which ends the wait loop in sendRequest. The object itself serves as
     * the monitor for wait and notify.
     */
    private static final class MainThreadRequest {
        public Object argument;

        public Object result;

        public MainThreadRequest(Object argument) {
            this.argument = argument;
        }
    }

    /**
     * Runs on the main looper. Request cases hand a completion message to the Phone; completion
     * cases publish its AsyncResult back to the blocked caller.
     */
    private final class MainThreadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            AsyncResult ar;
            switch (msg.what) {
                case EVENT_QUERY_CDMA_ROAMING_PREFERENCE: {
                    MainThreadRequest request = (MainThreadRequest)msg.obj;
                    // The request travels as the completion message's obj, and the Phone's
                    // AsyncResult returns it as userObj, which is how the completion case finds
                    // the right waiter.
                    Message onCompleted =
                            obtainMessage(EVENT_QUERY_CDMA_ROAMING_PREFERENCE_DONE, request);
                    mPhone.queryCdmaRoamingPreference(onCompleted);
                    break;
                }
                case EVENT_QUERY_CDMA_ROAMING_PREFERENCE_DONE: {
                    ar = (AsyncResult)msg.obj;
                    MainThreadRequest request = (MainThreadRequest)ar.userObj;
                    // The result is stored before notifyAll, so the waiter's loop sees a non-null
                    // value when it wakes and exits.
                    request.result = ar;
                    synchronized (request) {
                        request.notifyAll();
                    }
                    break;
                }
                case EVENT_SET_CDMA_ROAMING_PREFERENCE: {
                    MainThreadRequest request = (MainThreadRequest)msg.obj;
                    Message onCompleted =
                            obtainMessage(EVENT_SET_CDMA_ROAMING_PREFERENCE_DONE, request);
                    // The argument was autoboxed to Integer by sendRequest's caller and is unboxed
                    // here.
                    mPhone.setCdmaRoamingPreference(((Integer)request.argument).intValue(),
                            onCompleted);
                    break;
                }
                case EVENT_SET_CDMA_ROAMING_PREFERENCE_DONE: {
                    ar = (AsyncResult)msg.obj;
                    MainThreadRequest request = (MainThreadRequest)ar.userObj;
                    request.result = ar;
                    synchronized (request) {
                        request.notifyAll();
                    }
                    break;
                }
                case EVENT_QUERY_PREFERRED_NETWORK_TYPE: {
                    MainThreadRequest request = (MainThreadRequest)msg.obj;
                    Message onCompleted =
                            obtainMessage(EVENT_QUERY_PREFERRED_NETWORK_TYPE_DONE, request);
                    mPhone.getPreferredNetworkType(onCompleted);
                    break;
                }
                case EVENT_QUERY_PREFERRED_NETWORK_TYPE_DONE: {
                    ar = (AsyncResult)msg.obj;
                    MainThreadRequest request = (MainThreadRequest)ar.userObj;
                    request.result = ar;
                    synchronized (request) {
                        request.notifyAll();
                    }
                    break;
                }
                case EVENT_SET_PREFERRED_NETWORK_TYPE: {
                    MainThreadRequest request = (MainThreadRequest)msg.obj;
                    Message onCompleted =
                            obtainMessage(EVENT_SET_PREFERRED_NETWORK_TYPE_DONE, request);
                    mPhone.setPreferredNetworkType(((Integer)request.argument).intValue(),
                            onCompleted);
                    break;
                }
                case EVENT_SET_PREFERRED_NETWORK_TYPE_DONE: {
                    ar = (AsyncResult)msg.obj;
                    MainThreadRequest request = (MainThreadRequest)ar.userObj;
                    request.result = ar;
                    synchronized (request) {
                        request.notifyAll();
                    }
                    break;
                }
                default:
                // Unknown codes are only logged, and no waiter is woken for them.
                Log.w(TAG, "MainThreadHandler: unexpected message code: " + msg.what);
                break;
            }
        }
    }

    /**
     * Blocks the calling thread until the handler stores a result, then returns that AsyncResult.
     * It throws if called on the handler's looper: waiting there would stop the handler from ever
     * processing the completion message, so the caller would wait forever.
     */
    private Object sendRequest(int command, Object argument) {
        if (Looper.myLooper() == mMainThreadHandler.getLooper()) {
            throw new RuntimeException("This method will deadlock if called from the main thread.");
        }
        MainThreadRequest request = new MainThreadRequest(argument);
        Message msg = mMainThreadHandler.obtainMessage(command, request);
        msg.sendToTarget();
        // The caller waits under the request's lock while result is null. A completion that
        // arrives before the wait starts leaves result set, so the loop is never entered. A wakeup
        // with no result just waits again, and an interrupt does not end the wait.
        synchronized (request) {
            while (request.result == null) {
                try {
                    request.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return request.result;
    }

    /**
     * Reads the first element of the int[] result as the modem's current preference. Both an error
     * in the AsyncResult and a thrown RuntimeException give -1.
     */
    private int queryCdmaRoamingMode() {
        int modemCdmaRoamingMode = CDMA_RM_INVALID;
        AsyncResult ar = null;
        int[] resultArray = null;
        try {
            ar = (AsyncResult)sendRequest(EVENT_QUERY_CDMA_ROAMING_PREFERENCE, null);
            if (ar.exception == null) {
                resultArray = (int[])ar.result;
                // we reset cdma mode to state of modem.
                modemCdmaRoamingMode = resultArray[0];
            }
        } catch (RuntimeException e) {
            modemCdmaRoamingMode = CDMA_RM_INVALID;
        }
        if (DBG) Log.d(TAG, "queryCdmaRoamingMode:" + modemCdmaRoamingMode);
        return modemCdmaRoamingMode;
    }

    /**
     * Follows the same pattern as the query above. A failure gives -1, which never matches a
     * network mode, so callers then write a new type.
     */
    private int getPreferNetwork() {
        int modemNetworkMode = -1;
        AsyncResult ar = null;
        int[] resultArray = null;
        try {
            ar = (AsyncResult)sendRequest(EVENT_QUERY_PREFERRED_NETWORK_TYPE, null);
            if (ar.exception == null) {
                resultArray = (int[])ar.result;
                modemNetworkMode = resultArray[0];
            }
        } catch (RuntimeException e) {
            modemNetworkMode = -1;
        }
        if (DBG) Log.d(TAG, "getPreferNetwork:" + modemNetworkMode);
        return modemNetworkMode;
    }

    /**
     * True only when the completion's AsyncResult carries no exception; a thrown RuntimeException
     * gives false.
     */
    private boolean setPreferNetwork(int networkMode) {
        boolean setSucceed = false;
        AsyncResult ar = null;
        try {
            ar = (AsyncResult)sendRequest(EVENT_SET_PREFERRED_NETWORK_TYPE, networkMode);

            if (ar.exception == null) {
                setSucceed = true;
            }
        } catch (RuntimeException e) {
            setSucceed = false;
        }
        return setSucceed;
    }

    /**
     * Takes a snapshot of every roaming value and its forced flag, then calls the app's reset
     * helper. If no forced flag is set, only the three data roaming settings are moved toward
     * their resource defaults. Otherwise, each forced value from the snapshot is written back over
     * the reset.
     */
    private void restoreDefault() {
        ContentResolver cr = mContentResolver;
        int domesticVoiceEnable = MotorolaSettings.Global.getInt(cr,
                "domestic_voice_roaming", 0);
        int domesticVoiceEnableForced = MotorolaSettings.Global.getInt(cr,
                "domestic_voice_roaming_forced", 0);
        int domesticDataEnable = MotorolaSettings.Global.getInt(cr,
                "domestic_data_roaming_ui", 0);
        int domesticDataEnableForced = MotorolaSettings.Global.getInt(cr,
                "domestic_data_roaming_forced", 0);
        int domesticDataGuardEnable = MotorolaSettings.Global.getInt(cr,
                "domestic_data_roaming_guard", 0);
        int domesticDataGuardEnableForced = MotorolaSettings.Global.getInt(cr,
                "domestic_data_roaming_guard_forced", 0);
        int domesticCallGuardEnable = MotorolaSettings.Global.getInt(cr,
                "domestic_call_guard", 0);
        int domesticCallGuardEnableForced = MotorolaSettings.Global.getInt(cr,
                "domestic_call_guard_forced", 0);

        int interVoiceEnable = MotorolaSettings.Global.getInt(cr,
                "international_voice_roaming", 0);
        int interVoiceEnableForced = MotorolaSettings.Global.getInt(cr,
                "international_voice_roaming_forced", 0);
        int interDataEnable = MotorolaSettings.Global.getInt(cr,
                "international_data_roaming_ui", 0);
        int interDataEnableForced = MotorolaSettings.Global.getInt(cr,
                "international_data_roaming_forced", 0);
        int interDataGuardEnable = MotorolaSettings.Global.getInt(cr,
                "international_data_roaming_guard", 0);
        int interDataGuardEnableForced = MotorolaSettings.Global.getInt(cr,
                "international_data_roaming_guard_forced", 0);
        int interCallGuardEnable = MotorolaSettings.Global.getInt(cr,
                "international_call_guard", 0);
        int interCallGuardEnableForced = MotorolaSettings.Global.getInt(cr,
                "international_call_guard_forced", 0);
        int interSMSGuardEnable = MotorolaSettings.Global.getInt(cr,
                "international_outgoingsms_guard", 0);
        int interSMSGuardEnableForced = MotorolaSettings.Global.getInt(cr,
                "international_outgoingsms_guard_forced", 0);
        int gsmDataEnable = MotorolaSettings.Global.getInt(cr,
                "gsm_data_roaming_ui", 0);

        // The defaults come from resources and are compared with the snapshot. Data roaming is
        // changed only when the two differ, and it is enabled only when the default is 1.
        int domesticDataEnableDefault = getResources().getInteger(
                R.integer.def_domestic_data_roaming);
        int interDataEnableDefault = getResources().getInteger(
                R.integer.def_international_data_roaming);
        int gsmDataEnableDefault = getResources().getInteger(R.integer.def_gsm_data_roaming);

        SprintRoamingApp.restoreRoamingSettingsDefault(this);
        // The forced flags are tested against 0 here and against 1 in the else branch. A value
        // such as 2 sends control into the else branch, but none of the forced blocks there apply
        // to it.
        if (domesticVoiceEnableForced == 0 && domesticDataEnableForced == 0
                && domesticDataGuardEnableForced == 0 && domesticCallGuardEnableForced == 0
                && interVoiceEnableForced == 0 && interDataEnableForced == 0
                && interDataGuardEnableForced == 0 && interCallGuardEnableForced == 0
                && interSMSGuardEnableForced == 0) {
                domesticVoiceEnable = MotorolaSettings.Global.getInt(cr,
                        "domestic_voice_roaming", 0);
                if (domesticDataEnable != domesticDataEnableDefault) {
                    SprintRoamingApp.setDataRoamingEnabled
                        (Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, domesticDataEnableDefault == 1);
                }
                if (interDataEnable != interDataEnableDefault) {
                    SprintRoamingApp.setDataRoamingEnabled
                        (Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING,
                                interDataEnableDefault == 1);
                }
                if (gsmDataEnable != gsmDataEnableDefault) {
                    SprintRoamingApp.setDataRoamingEnabled
                        (Phone.DataRestrictionType.GSM_ROAMING, gsmDataEnableDefault == 1);
                }
        } else {
            // Forcing voice off also turns data off, and forcing data on also turns voice on. The
            // voice block runs first, so with domestic voice forced to 0 and data forced to 1 with
            // value 1, data is first disabled and then enabled, and the voice key ends at 1.
            if (domesticVoiceEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "domestic_voice_roaming", domesticVoiceEnable);
                // turn off voice should turn off all data
                if (domesticVoiceEnable == 0) {
                    SprintRoamingApp.setDataRoamingEnabled
                        (Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING, false);
                }
            }
            if (domesticDataEnableForced == 1) {
                SprintRoamingApp.setDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                        domesticDataEnable == 1);
                // turn on data should turn on voice if voice is originally off.
                if (domesticDataEnable == 1) {
                    MotorolaSettings.Global.putInt(cr,
                            "domestic_voice_roaming", 1);
                }
            } else if (domesticDataEnable != domesticDataEnableDefault) {
                SprintRoamingApp.setDataRoamingEnabled(Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING,
                        domesticDataEnableDefault == 1);
            }
            // Guard values are written back only when they are forced; unforced guards keep
            // whatever the reset helper left.
            if (domesticDataGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "domestic_data_roaming_guard",
                        domesticDataGuardEnable);
            }
            if (domesticCallGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "domestic_call_guard", domesticCallGuardEnable);
            }

            // The international settings follow the same voice-then-data rules as the domestic
            // block above.
            if (interVoiceEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "international_voice_roaming", interVoiceEnable);
                if (interVoiceEnable == 0) {
                    SprintRoamingApp.setDataRoamingEnabled
                        (Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, false);
                }
            }
            if (interDataEnableForced == 1) {
                SprintRoamingApp.setDataRoamingEnabled
                       (Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, interDataEnable == 1);
                if (interDataEnable == 1) {
                    MotorolaSettings.Global.putInt(cr,
                            "international_voice_roaming", 1);
                }
            } else if (interDataEnable != interDataEnableDefault) {
                SprintRoamingApp.setDataRoamingEnabled
                      (Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING, interDataEnableDefault == 1);
            }
            if (interDataGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "international_data_roaming_guard",
                        interDataGuardEnable);
            }
            if (interCallGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "international_call_guard", interCallGuardEnable);
            }
            if (interSMSGuardEnableForced == 1) {
                MotorolaSettings.Global.putInt(cr,
                        "international_outgoingsms_guard",
                        interSMSGuardEnable);
            }
            // GSM data has no forced flag, so both branches move it to its resource default
            // whenever it differs.
            if (gsmDataEnable != gsmDataEnableDefault) {
                SprintRoamingApp.setDataRoamingEnabled(Phone.DataRestrictionType.GSM_ROAMING,
                        gsmDataEnableDefault == 1);
            }
        }
    }
}
