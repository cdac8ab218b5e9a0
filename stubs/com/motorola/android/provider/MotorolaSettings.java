/*
 * Stand-in for the phone vendor's settings provider, which can't be had here: its global
 * table is kept in android.provider.Settings.Global.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class MotorolaSettings {
    public static final class Global {
        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Global.getInt(cr, name, def);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Global.putInt(cr, name, value);
        }
    }
}
