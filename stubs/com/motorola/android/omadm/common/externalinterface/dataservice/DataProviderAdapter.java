/*
 * Stand-in for the OMA-DM client's tree, which can't be had here: each node's value is kept in
 * android.provider.Settings.Global under the node's path, where the server's set() puts it.
 */
package com.motorola.android.omadm.common.externalinterface.dataservice;

import android.content.ContentResolver;
import android.provider.Settings;

import com.motorola.android.omadm.common.externalinterface.data.Data;

public class DataProviderAdapter {
    private final ContentResolver mResolver;

    public DataProviderAdapter(ContentResolver resolver) {
        mResolver = resolver;
    }

    /** Null for a node that isn't set. */
    public Data get(String node) {
        String value = Settings.Global.getString(mResolver, node);
        return value == null ? null : new Data(value);
    }

    public void set(String node, String value) {
        Settings.Global.putString(mResolver, node, value);
    }
}
