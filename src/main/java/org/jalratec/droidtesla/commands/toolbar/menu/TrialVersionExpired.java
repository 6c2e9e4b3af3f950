package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.app.AlertDialog;

import org.jalratec.droidtesla.R;

/**
 * The trial notice: when the trial period ends or that it has ended.
 */
public class TrialVersionExpired {
    public static void trial(Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle(R.string.info).setMessage(message)
                .setPositiveButton(R.string.label_ok, null).create().show();
    }
}
