/*
 * Stand-in for the phone vendor's android.telephony.ServiceState, which the vendor's framework
 * builds with roaming types that stock Android lacks. Only what SprintRoamingApp and
 * SprintRoamingService call is here, plus the setters a radio (or a test) uses to describe the
 * network. The build merges it into the copy of android-all that Robolectric runs on.
 */
package android.telephony;

import android.os.Bundle;

public class ServiceState {
    public static final int STATE_IN_SERVICE = 0;
    public static final int STATE_OUT_OF_SERVICE = 1;
    public static final int STATE_EMERGENCY_ONLY = 2;
    public static final int STATE_POWER_OFF = 3;

    public enum RoamingType {
        NOT_ROAMING("not roaming"),
        DOMESTIC("domestic"),
        INTERNATIONAL("international");

        private final String mTypeString;

        RoamingType(String typeString) {
            mTypeString = typeString;
        }

        public String getTypeString() {
            return mTypeString;
        }
    }

    private int mState = STATE_OUT_OF_SERVICE;
    private RoamingType mVoiceRoamingType = RoamingType.NOT_ROAMING;
    private RoamingType mDataRoamingType = RoamingType.NOT_ROAMING;
    private int mCdmaRoamingIndicator;

    /** Null when the bundle carries no service state, as in a broadcast without one. */
    public static ServiceState newFromBundle(Bundle m) {
        if (m == null || !m.containsKey("state")) {
            return null;
        }
        ServiceState ss = new ServiceState();
        ss.mState = m.getInt("state");
        ss.mVoiceRoamingType = RoamingType.valueOf(m.getString("voiceRoamingType"));
        ss.mDataRoamingType = RoamingType.valueOf(m.getString("dataRoamingType"));
        ss.mCdmaRoamingIndicator = m.getInt("cdmaRoamingIndicator");
        return ss;
    }

    /** Writes this state into a broadcast's extras, where newFromBundle reads it back. */
    public void fillInNotifierBundle(Bundle m) {
        m.putInt("state", mState);
        m.putString("voiceRoamingType", mVoiceRoamingType.name());
        m.putString("dataRoamingType", mDataRoamingType.name());
        m.putInt("cdmaRoamingIndicator", mCdmaRoamingIndicator);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public boolean getVoiceRoaming() {
        return mVoiceRoamingType != RoamingType.NOT_ROAMING;
    }

    public RoamingType getVoiceRoamingType() {
        return mVoiceRoamingType;
    }

    public void setVoiceRoamingType(RoamingType type) {
        mVoiceRoamingType = type;
    }

    public boolean getDataRoaming() {
        return mDataRoamingType != RoamingType.NOT_ROAMING;
    }

    public RoamingType getDataRoamingType() {
        return mDataRoamingType;
    }

    public void setDataRoamingType(RoamingType type) {
        mDataRoamingType = type;
    }

    /** True while data roams on an international network. */
    public boolean getInternationalRoaming() {
        return mDataRoamingType == RoamingType.INTERNATIONAL;
    }

    public int getCdmaRoamingIndicator() {
        return mCdmaRoamingIndicator;
    }

    public void setCdmaRoamingIndicator(int indicator) {
        mCdmaRoamingIndicator = indicator;
    }
}
