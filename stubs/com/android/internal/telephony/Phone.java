/*
 * Stand-in for the phone vendor's radio (com.android.internal.telephony.Phone), which can't be
 * had here. It keeps what a modem keeps (preferred network type, CDMA roaming preference, data
 * roaming per type, service state, SIM) and answers each request's Message later on that
 * Message's own looper, with an AsyncResult whose result is int[]{value}. While the radio is off
 * every request is answered with an exception and changes nothing. The build merges it into the
 * copy of android-all that Robolectric runs on.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.os.AsyncResult;
import android.os.Message;
import android.telephony.ServiceState;

public class Phone {
    /** The app stores ordinal() and decodes 1 to 3, so this order stays. */
    public enum DataRestrictionType {
        NONE,
        CDMA_DOMESTIC_ROAMING,
        CDMA_INTERNATIONAL_ROAMING,
        GSM_ROAMING
    }

    private final Context mContext;
    private ServiceState mServiceState = new ServiceState();
    private int mPhoneType = PhoneConstants.PHONE_TYPE_CDMA;
    private IccCard mIccCard = new IccCard(IccCardConstants.State.READY);
    private final boolean[] mDataRoamingEnabled = new boolean[DataRestrictionType.values().length];
    private int mCdmaRoamingPreference = 0;
    private int mPreferredNetworkType = 8;
    private boolean mRadioOn = true;

    public Phone(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public ServiceState getServiceState() {
        return mServiceState;
    }

    public void setServiceState(ServiceState serviceState) {
        mServiceState = serviceState;
    }

    public int getPhoneType() {
        return mPhoneType;
    }

    public void setPhoneType(int phoneType) {
        mPhoneType = phoneType;
    }

    public IccCard getIccCard() {
        return mIccCard;
    }

    public void setIccCard(IccCard iccCard) {
        mIccCard = iccCard;
    }

    public void setRadioPower(boolean on) {
        mRadioOn = on;
    }

    public boolean getDataRoamingEnabled(DataRestrictionType type) {
        return mDataRoamingEnabled[type.ordinal()];
    }

    public void setDataRoamingEnabled(DataRestrictionType type, boolean enabled) {
        mDataRoamingEnabled[type.ordinal()] = enabled;
    }

    public void queryCdmaRoamingPreference(Message response) {
        answer(response, mCdmaRoamingPreference);
    }

    public void setCdmaRoamingPreference(int cdmaRoamingType, Message response) {
        if (mRadioOn) {
            mCdmaRoamingPreference = cdmaRoamingType;
        }
        answer(response, cdmaRoamingType);
    }

    public void getPreferredNetworkType(Message response) {
        answer(response, mPreferredNetworkType);
    }

    public void setPreferredNetworkType(int networkType, Message response) {
        if (mRadioOn) {
            mPreferredNetworkType = networkType;
        }
        answer(response, networkType);
    }

    private void answer(Message response, int value) {
        if (response != null) {
            AsyncResult.forMessage(response, new int[] {value},
                    mRadioOn ? null : new RuntimeException("radio not available"));
            response.sendToTarget();
        }
    }
}
