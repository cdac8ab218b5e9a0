/*
 * Shows a modal roaming prompt for either a data-roaming guard or a call guard, chosen from the
 * launching intent's extras. onCreate reads DataGuardType, or sprint_call_guard plus a phone
 * number, and shows a RoamingGuardDialogFragment with id 2 for data or 1 for a call under a fixed
 * tag; after recreation it looks that fragment up by tag instead. The fragment reads the guard
 * type, number and extras straight from the activity's fields, then on a button press either
 * writes the roaming setting or places the call, and finishes the activity. For the data dialog,
 * the fragment also holds a wake lock, disables the keyguard and beeps between onResume and
 * onStop.
 */
package com.motorola.sprintroaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.internal.telephony.Phone;
import com.motorola.android.provider.MotorolaSettings;

public class SprintRoamingAlert extends Activity {

    /**
     * Copied once from SprintRoamingApp.DBG when the class loads, so later changes to that field
     * are not seen here.
     */
    private static boolean DBG = SprintRoamingApp.DBG;

    private RoamingGuardDialogFragment mRoamingGuardDialogFragment;
    /**
     * Copy of the call-guard extras, set only on the call path; it is written back in
     * onSaveInstanceState and passed as extras to the outgoing call.
     */
    private Bundle mBundle;
    /**
     * Zero means no call guard; nonzero values are read by the fragment as 1 domestic, 2
     * international, 3 GSM.
     */
    private int mCallGuardType = 0;
    private int mDataGuardType = 0;
    private String mCallNumber;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DBG) Log.v("SprintRoamingAlert", "onCreate()");

        // A null state means a fresh launch, so the type and number come from the intent;
        // otherwise they come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            // Normal case. Dialog is launched from the intent
            Intent intent = getIntent();
            mDataGuardType = intent.getIntExtra("DataGuardType", 0);
            mCallGuardType = intent.getIntExtra("sprint_call_guard", 0);
            mCallNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (DBG) Log.d("SprintRoamingAlert", " onCreate from Intent mDataGuardType = "
                    + mDataGuardType + ", mCallGuardType = " + mCallGuardType
                    + ", mCallNumber = " + mCallNumber);

            // The data guard wins when both extras are set: DataGuardType=2 with
            // sprint_call_guard=1 shows only the id 2 data dialog.
            if (mDataGuardType != 0) {
                mRoamingGuardDialogFragment =
                        RoamingGuardDialogFragment.newInstance(2);
                mRoamingGuardDialogFragment.show(getFragmentManager(), TAG_DATA_GUARD);
                mRoamingGuardDialogFragment.setCancelable(false);
            } else if (mCallGuardType != 0 && mCallNumber != null) {
                // Keeps all extras, including the call guard type and number, so they can be saved
                // on recreation and handed on to the dialed call.
                mBundle = new Bundle(intent.getExtras());
                mRoamingGuardDialogFragment =
                        RoamingGuardDialogFragment.newInstance(1);
                mRoamingGuardDialogFragment.show(getFragmentManager(), TAG_CALL_GUARD);
            } else {
                if (DBG) Log.e("SprintRoamingAlert", "new intent internal error, quit!");
                // Without a data type, or without both a call type and a number, there is nothing
                // to ask, so the activity closes with no dialog.
                finish();
            }
        } else {
            // Activity destroyed and then recreated. Rebind to the DialogFragments so that
            // if any click happens on dialog those actions gets processed.
            mDataGuardType = savedInstanceState.getInt("DataGuardType", 0);
            mCallGuardType = savedInstanceState.getInt("sprint_call_guard", 0);
            mCallNumber = savedInstanceState.getString(Intent.EXTRA_PHONE_NUMBER);

            if (DBG) Log.d("SprintRoamingAlert", "onCreate savedInstanceState " +
                    "mDataGuardType = " + mDataGuardType + ", mCallGuardType = " + mCallGuardType
                    + ", mCallNumber = " + mCallNumber);

            if (mDataGuardType != 0) {
                // The fragment manager restores a shown DialogFragment by itself, so only the
                // reference is fetched here; calling show again would stack a second dialog.
                mRoamingGuardDialogFragment = (RoamingGuardDialogFragment)
                        getFragmentManager().findFragmentByTag(TAG_DATA_GUARD);
            } else if (mCallGuardType != 0 && mCallNumber != null) {
                // Copies the whole saved state, which holds the extras put back by
                // onSaveInstanceState, so mBundle again carries the call type and number.
                mBundle = new Bundle(savedInstanceState);
                mRoamingGuardDialogFragment = (RoamingGuardDialogFragment)
                        getFragmentManager().findFragmentByTag(TAG_CALL_GUARD);
            } else {
                if (DBG) Log.e("SprintRoamingAlert", "savedInstanceState internal error, quit!");
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The data case needs only its type; the call case writes the saved extras back under
        // their intent keys so onCreate can read sprint_call_guard and the number again.
        if (mDataGuardType != 0) {
            outState.putInt("DataGuardType", mDataGuardType);
        } else if (mBundle != null) {
            outState.putAll(mBundle);
        }

        if (DBG) Log.d("SprintRoamingAlert", "onSaveInstanceState mDataGuardType = "
                + mDataGuardType + ", mCallGuardType = " + mCallGuardType
                + ", mCallNumber = " + mCallNumber);

        super.onSaveInstanceState(outState);
    }

    /**
     * Tags under which each dialog is shown and later found after recreation.
     */
    private static final String TAG_DATA_GUARD = "data_guard_dialog";
    private static final String TAG_CALL_GUARD = "call_guard_dialog";

    /**
     * Builds and runs one of two dialogs chosen by the id in its arguments; it keeps no guard data
     * itself and reads it from the owning SprintRoamingAlert.
     */
    public static class RoamingGuardDialogFragment extends DialogFragment {

        private SprintRoamingAlert mActivity;
        private KeyguardManager mKeyguardManager;
        private KeyguardManager.KeyguardLock mKeyguardLock;
        private ToneGenerator mToneGen;
        private PowerManager.WakeLock mWakeLock;
        private static final String DIALOG_ID_KEY = "DialogID";

        /**
         * Id 1 is the call guard and 2 the data guard; it goes in the arguments because they are
         * kept when the fragment is recreated.
         */
        public static RoamingGuardDialogFragment newInstance(int id) {
            RoamingGuardDialogFragment f = new RoamingGuardDialogFragment();

            Bundle args = new Bundle();
            args.putInt(DIALOG_ID_KEY, id);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onCreate()");
            int id = getArguments().getInt(DIALOG_ID_KEY);
            // The keyguard manager and tone generator are created only for the data dialog, and
            // onResume and onStop use them under the same id check.
            if (id == 2) {
                // disable key guard and play local alert tone if need be
                mKeyguardManager = (KeyguardManager) getActivity().
                        getSystemService(Context.KEYGUARD_SERVICE);
                mToneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onResume");
            int id = getArguments().getInt(DIALOG_ID_KEY);
            if (id == 2) {
                // Wakes the screen first, then lifts the keyguard so the dialog is visible, then
                // beeps; onStop undoes these steps in reverse order.
                acquireWakeLock();
                disableKeyguard();
                mToneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onStop()");
            int id = getArguments().getInt(DIALOG_ID_KEY);
            if (id == 2) {
                mToneGen.stopTone();
                enableKeyguard();
                releaseWakeLock();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onDestroy()");
            // Runs for both ids, so the null check covers the call dialog, where no generator was
            // ever made.
            if (mToneGen != null) {
                mToneGen.release();
                mToneGen = null;
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int id = getArguments().getInt(DIALOG_ID_KEY);
            // Cached for the click handlers, setCallGuardSettings and finishActivity, which read
            // the guard type, number and extras through it.
            mActivity = (SprintRoamingAlert) getActivity();
            AlertDialog dialog = null;

            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onCreateDialog() id: " + id);

            if (id == 2) {
                View dialogView = LayoutInflater.from(mActivity).
                        inflate(R.layout.roaming_guard_dialog, null);

                TextView textMsg = (TextView) dialogView.findViewById(R.id.roaming_guard_msg);
                textMsg.setText(getDataGuardTextResId(mActivity.mDataGuardType));

                CheckBox checkedTextMsg =
                        (CheckBox) dialogView.findViewById(R.id.disable_roaming_guard);
                // A checked box means never show again, so the data guard is stored as enabled
                // only while unchecked.
                checkedTextMsg.setOnCheckedChangeListener(
                    new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (DBG) Log.d("SprintRoamingAlert",
                                "DataRoamingGuard never disaply : " + isChecked);
                            SprintRoamingApp.setDataRoamGuardEnabled(intToDataRestrictionType(
                                mActivity.mDataGuardType), !isChecked, false);
                        }
                    });

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(getDataGuardTitleResId(mActivity.mDataGuardType));
                // Yes turns data roaming on for the mapped restriction type and No turns it off;
                // either way the activity finishes.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SprintRoamingApp.setDataRoamingEnabled(
                                intToDataRestrictionType(mActivity.mDataGuardType), true);
                        finishActivity();
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SprintRoamingApp.setDataRoamingEnabled(
                                intToDataRestrictionType(mActivity.mDataGuardType), false);
                        finishActivity();
                    }
                });

                builder.setView(dialogView);
                dialog = builder.create();
            } else if (id == 1) {
                View dialogView = LayoutInflater.from(mActivity).
                        inflate(R.layout.roaming_guard_dialog, null);

                TextView textMsg = (TextView) dialogView.findViewById(R.id.roaming_guard_msg);
                textMsg.setText(getCallGuardTextResId(mActivity.mCallGuardType));

                CheckBox checkedTextMsg =
                        (CheckBox) dialogView.findViewById(R.id.disable_roaming_guard);
                // Ticking or unticking writes the matching call guard setting at once, before any
                // button is pressed.
                checkedTextMsg.setOnCheckedChangeListener(
                    new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            if (DBG) Log.d("SprintRoamingAlert",
                                "CallRoamingGuard never disaply : " + isChecked);
                            setCallGuardSettings(mActivity.mCallGuardType, isChecked);
                        }
                    });

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.roaming_call_guard_title);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Dials the stored number and forwards the original extras with
                                // it.
                                placeCall(mActivity.mCallNumber, mActivity.mBundle);
                                finishActivity();
                            }
                        });
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivity();
                            }
                        });
                builder.setView(dialogView);
                dialog = builder.create();
            }

            // For any id other than 1 or 2 no dialog is built, so these settings are skipped.
            if (dialog != null) {
                dialog.setInverseBackgroundForced(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        }

        /*
         * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
         * Called when the dialog is canceled; finishes the activity.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onCancel()");
            finishActivity();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (DBG) Log.d("SprintRoamingAlert", "DialogFragment onDismiss()");
            super.onDismiss(dialog);
        }

        /**
         * Type 2 maps to the international title and 1 to domestic; any other value, such as 3 or
         * 0, falls back to the GSM title.
         */
        private int getDataGuardTitleResId(int dataGuardtype) {
            int id = R.string.gsm_data_title;
            if (dataGuardtype == 2) {
                id = R.string.int_roaming_title;
            } else if (dataGuardtype == 1) {
                id = R.string.domestic_roaming_title;
            }
            return id;
        }

        /**
         * Uses the same mapping as the title: 2 international, 1 domestic, otherwise GSM.
         */
        private int getDataGuardTextResId(int dataGuardtype) {
            int id = R.string.gsm_data_message;
            if (dataGuardtype == 2) {
                id = R.string.int_data_roaming_message;
            } else if (dataGuardtype == 1) {
                id = R.string.domestic_data_roaming_message;
            }
            return id;
        }

        /**
         * Picks the call message by type in the same order: 2 international, 1 domestic, otherwise
         * GSM.
         */
        private int getCallGuardTextResId(int callGuardtype) {
            int id = R.string.gsm_call_guard_message;
            if (callGuardtype == 2) {
                id = R.string.int_roaming_call_guard_message;
            } else if (callGuardtype == 1) {
                id = R.string.domestic_roaming_call_guard_message;
            }
            return id;
        }

        /**
         * The null check covers a click arriving before onCreateDialog has set mActivity.
         */
        private void finishActivity() {
            if (mActivity != null) {
                if (DBG) Log.d("SprintRoamingAlert", "Calling finish in onFinishActivity");
                mActivity.finish();
            }
        }

        private void placeCall(String number, Bundle bundle) {
            // Builds a tel: URI from the raw number and starts the privileged call action;
            // NEW_TASK lets the call screen run in its own task while this activity finishes.
            Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED,
                    Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }

        /**
         * Turns the integer guard type into the phone's enum: 1 domestic CDMA, 2 international
         * CDMA, 3 GSM, and any other value NONE.
         */
        private Phone.DataRestrictionType intToDataRestrictionType(int dataRestrictionType) {
            Phone.DataRestrictionType enumRestrictionType;
            switch (dataRestrictionType) {
                case 1:
                    enumRestrictionType = Phone.DataRestrictionType.CDMA_DOMESTIC_ROAMING;
                    break;
                case 2:
                    enumRestrictionType = Phone.DataRestrictionType.CDMA_INTERNATIONAL_ROAMING;
                    break;
                case 3:
                    enumRestrictionType = Phone.DataRestrictionType.GSM_ROAMING;
                    break;
                default:
                    enumRestrictionType = Phone.DataRestrictionType.NONE;
            }

            return enumRestrictionType;
        }

        /**
         * Stores 0 when the box is checked, turning the guard off, and 1 when unchecked; a type
         * outside 1 to 3 writes nothing.
         */
        private void setCallGuardSettings(int callGuardType, boolean isChecked) {
            if (callGuardType == 2) {
                MotorolaSettings.Global.putInt(mActivity.getContentResolver(),
                        "international_call_guard", isChecked ? 0 : 1);
            } else if (callGuardType == 1) {
                MotorolaSettings.Global.putInt(mActivity.getContentResolver(),
                        "domestic_call_guard", isChecked ? 0 : 1);
            } else if (callGuardType == 3) {
                MotorolaSettings.Global.putInt(mActivity.getContentResolver(),
                        "gsm_voice_roaming_guard", isChecked ? 0 : 1);
            }
        }

        /**
         * Re-enables only a keyguard this fragment disabled, then drops the lock so the next
         * disableKeyguard makes a fresh one.
         */
        private void enableKeyguard() {
            if (mKeyguardLock != null) {
                mKeyguardLock.reenableKeyguard();
                mKeyguardLock = null;
            }
        }

        private void disableKeyguard() {
            // The null check stops a repeated onResume from taking a second keyguard lock.
            if (mKeyguardLock == null) {
                mKeyguardLock = mKeyguardManager.newKeyguardLock("SprintRoamingAlert");
                mKeyguardLock.disableKeyguard();
            }
        }

        private void acquireWakeLock() {
            if (DBG) Log.v("SprintRoamingAlert", "Acquire wake lock");
            if (mWakeLock == null) {
                PowerManager pm = (PowerManager) getActivity()
                        .getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time
                // instead of only keeping it on.
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SprintRoamingAlert");
                // A resume after a pause without a stop acquires again; one release frees it.
                mWakeLock.setReferenceCounted(false);
            }
            mWakeLock.acquire(); // just wake up the screen
        }

        private void releaseWakeLock() {
            if (DBG) Log.v("SprintRoamingAlert", "Releasing wake lock");
            // Clearing the field after release means the next acquireWakeLock builds a new lock.
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }
}
