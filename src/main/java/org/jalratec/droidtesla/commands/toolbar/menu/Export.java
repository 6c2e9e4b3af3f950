/*
 * Menu command that asks for a path in a dialog and exports the schematic through
 * UtilBitmap.export on a background thread. execute shows the dialog, and OK with a non-blank path
 * starts an Exporter. The Exporter shows a spinner the user cannot cancel and runs the export off
 * the UI thread. It then dismisses the spinner and, when the export returned a non-empty string,
 * shows it in a notification.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.util.UtilBitmap;

public class Export implements Commands.Command {

    @Override
    public boolean execute(final Context context) {
        // While the engine is started, it returns true without showing the dialog.
        if (Engine.getInstance().isStarted())
            return true;


        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.dialog_export_graph, null);

        AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.label_export_schematic_diagram_to_jpeg).setView(textEntryView).setPositiveButton(R.string.label_ok
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String path = ((EditText) textEntryView.findViewById(R.id.export_edit)).getText().toString();
                // Blank or whitespace-only input is ignored with no message, and the untrimmed
                // text is what gets exported.
                if (path != null && path.trim().length() > 0) {
                    // A new task is created on each click, because an AsyncTask instance can only
                    // be executed once.
                    new Exporter(context).execute(path);
                }
            }
        }).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dlg.show();
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_export_to_jpeg;
    }

    private class Exporter extends AsyncTask<String, Integer, String> {


        ProgressDialog mProgressBar;
        Context mContext;

        Exporter(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String path = params[0];
            try {
                return UtilBitmap.export(path);
            } catch (Throwable t) {
                Util.instance().exception(t);
            }

            return null;
        }

        protected void onPreExecute
                () {
            // The guard keeps a single spinner even if this runs again on the same instance.
            if (mProgressBar == null) {
                mProgressBar = new ProgressDialog(mContext);
                mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressBar.setCancelable(false);
                mProgressBar.show();
            }
        }


        protected void onPostExecute(String result) {
            if (mProgressBar != null) {
                mProgressBar.dismiss();
                mProgressBar = null;
            }
            if (!TextUtils.isEmpty(result)) {
                // The returned string is substituted into the export_is_saved_in resource text.
                String message = String.format(TApp.getTApp().getString(R.string.export_is_saved_in), result);
                Util.instance().showNotifications(message, Toast.LENGTH_LONG);
            }
        }
    }
}
