/*
 * Shows a one-button dialog titled with the app name, whose message is the about_version string
 * formatted with Util's VERSION.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.app.AlertDialog;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.util.Util;

/**
 * The About dialog: the application's name and version.
 */
public class About {
    public void about(Activity activity) {
        // The about_version string needs a placeholder that takes VERSION; the OK button only
        // dismisses.
        new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage(String.format(activity.getString(R.string.about_version), Util.instance().VERSION))
                .setPositiveButton(R.string.label_ok, null).create().show();
    }
}
