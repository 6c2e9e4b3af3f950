/*
 * Shows an information dialog before a new subcircuit is created, then starts one, and does
 * nothing while the engine runs. The dialog's only button is OK. It stores a
 * "create_subcircuit_info" flag when the checkbox is ticked. If the project is unmodified, it
 * opens a fresh project and shows the workspace; otherwise it brings ActivityWorkspace forward
 * with a NEW_SUBCIRCUIT request.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.jalratec.droidtesla.ActivityMain;
import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;

public class CreateSubcircuitInfo {
	public void info(final ActivityMain context) {
		if (Engine.getInstance().isStarted())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.subcircuit_dialog, null);
		TextView lblFile = (TextView) v.findViewById(R.id.label_file);
		final CheckBox checkBoxDoNotShowAgen = (CheckBox) v
				.findViewById(R.id.checkBoxDoNotShowAgen);
		lblFile.setText(R.string.subcircuit_info);
		// The dialog cannot be cancelled, so OK is the only way to close it.
		builder.setMessage(R.string.subcircuit_info_short).setCancelable(false)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						dialog.cancel();
						if (checkBoxDoNotShowAgen.isChecked()) {
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(TApp.getTApp()).edit();
							// Written only when the box is ticked; an unticked box leaves any
							// earlier value in place.
							editor.putBoolean("create_subcircuit_info", true);
							editor.commit();
						}
						// An unmodified project can be replaced directly, and the workspace is
						// shown once the new one is ready.
						if (!TApp.getTApp().isProjectModified()) {
							TApp.getTApp().startNewInvodeAndWait(false);
							context.showWorkspace();
						} else {
							final Intent intent = new Intent(context, ActivityWorkspace.class);
							// REORDER_TO_FRONT brings an existing workspace activity forward
							// instead of starting another, and the extra asks it to start a new
							// subcircuit.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("REQUEST_TO_OPEN_OR_START", "NEW_SUBCIRCUIT");
							context.startActivity(intent);
						}
					}
				});
		AlertDialog alert = builder.create();
		// The custom view with the checkbox is attached to the built dialog before it is shown.
		alert.setView(v);
		alert.show();
	}

}
