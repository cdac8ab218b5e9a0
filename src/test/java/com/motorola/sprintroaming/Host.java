package com.motorola.sprintroaming;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.provider.MotorolaSettings;

import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the user and the host do in the tests: run the main looper, click, choose, ask. */
final class Host {
    private Host() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static int setting(String name) {
        return MotorolaSettings.Global.getInt(resolver(), name, -1);
    }

    static void put(String name, int value) {
        MotorolaSettings.Global.putInt(resolver(), name, value);
    }

    /** The value the phone answers to a request, e.g. answer(phone::getPreferredNetworkType). */
    static int answer(Consumer<Message> request) {
        AsyncResult[] reply = new AsyncResult[1];
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            reply[0] = (AsyncResult) m.obj;
            return true;
        });
        request.accept(handler.obtainMessage());
        idle();
        return ((int[]) reply[0].result)[0];
    }

    static void click(PreferenceActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
    }

    /** Opens a list and picks the entry with the given value. */
    static void choose(PreferenceActivity screen, String key, String value) {
        ListPreference list = (ListPreference) screen.findPreference(key);
        list.performClick(screen.getPreferenceScreen());
        ListView items = ((AlertDialog) list.getDialog()).getListView();
        int index = list.findIndexOfValue(value);
        items.performItemClick(null, index, items.getItemIdAtPosition(index));
        // The list posts its dismiss to the dialog's view, which Robolectric never attaches.
        list.getDialog().dismiss();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest alert dialog. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static Preference pref(PreferenceActivity screen, String key) {
        return screen.findPreference(key);
    }

    static boolean checked(PreferenceActivity screen, String key) {
        return ((CheckBoxPreference) pref(screen, key)).isChecked();
    }

    static int cdmaRoamingPreference() {
        return answer(PhoneFactory.getDefaultPhone()::queryCdmaRoamingPreference);
    }

    static int preferredNetworkType() {
        return answer(PhoneFactory.getDefaultPhone()::getPreferredNetworkType);
    }
}
