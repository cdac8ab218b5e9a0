package com.motorola.sprintroaming;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the host here, creates the manifest's application, then this opens the
 * roaming settings screen and prints each preference. Run by the README's start command; it is
 * not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void printRoamingSettings() {
        SprintRoamingSettings screen =
                Robolectric.buildActivity(SprintRoamingSettings.class).setup().get();
        Host.idle();
        print(screen.getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + p.getKey() + " | " + p.getTitle() + " | " + p.getSummary()
                    + " | enabled=" + p.isEnabled()
                    + (p instanceof TwoStatePreference
                            ? " | checked=" + ((TwoStatePreference) p).isChecked() : ""));
            if (p instanceof PreferenceGroup) {
                print((PreferenceGroup) p, indent + "    ");
            }
        }
    }
}
