/*
 * Stand-in for the OMA-DM client's node value, which can't be had here.
 */
package com.motorola.android.omadm.common.externalinterface.data;

public class Data {
    private final String mValue;

    public Data(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
