package com.motorola.sprintroaming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts registered in the manifest and hands each one to the Application,
 * which handles them on its own handler.
 */
public class SprintRoamingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SprintRoamingApp.getInstance().onReceive(intent);
    }
}
