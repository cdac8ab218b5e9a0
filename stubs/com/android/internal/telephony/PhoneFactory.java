/*
 * Stand-in for the phone vendor's PhoneFactory. There is one phone per process: it is made for
 * the running Application, before that Application's onCreate asks for it, and a new
 * Application (a restarted process) gets a new radio. The build merges it into the copy of
 * android-all that Robolectric runs on.
 */
package com.android.internal.telephony;

import android.app.ActivityThread;
import android.app.Application;

public class PhoneFactory {
    private static Phone sPhone;

    public static Phone getDefaultPhone() {
        Application app = ActivityThread.currentApplication();
        if (sPhone == null || sPhone.getContext() != app) {
            sPhone = new Phone(app);
        }
        return sPhone;
    }
}
