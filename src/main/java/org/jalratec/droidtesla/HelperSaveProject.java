/*
 * Asks before discarding unsaved work: execute runs the caller's SaveCallback at once when the
 * project is unmodified, and otherwise shemaModified shows a Yes/Cancel/No dialog. No closes the
 * dialog and runs the callback; Cancel only closes it; Yes saves and does not run the callback
 * itself.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 
 * Asks whether a modified project should be saved before continuing.
 * 
 * 
 */

public class HelperSaveProject {

	public void execute(final Activity context, boolean shouldToast, int requestCode, SaveCallback saveCallback, TaskListener listener) {
		if (TApp.getTApp().isProjectModified()) {
			shemaModified(context, saveCallback, shouldToast, requestCode, listener);
		} else {
			saveCallback.callback(context);
		}
	}

	/**
	 * Yes acts only when the context is an ActivityWorkspace: with no project file, or one made
	 * from an example, it opens ActivityFileManager in save mode for a result under requestCode;
	 * otherwise it saves over the existing path with listener, passing circuit through.
	 */
	public static void shemaModified(final Activity context, final SaveCallback saveCallback, final boolean circuit, final int requestCode, final TaskListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.shema_modified).setCancelable(false).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				if (context instanceof ActivityWorkspace) {
					final TFile file = TApp.getTApp().getProjectFile();
					if (file == null || file.isMadeFromExample()) {
						final Intent intent = new Intent(context, ActivityFileManager.class);
						intent.putExtra("FILE_ACTION", TFileAction.SAVE.getVal());
						context.startActivityForResult(intent, requestCode);
					} else {
						TApp.getTApp().saveProject(file.getAbsolutePath(), listener, true, circuit);
					}
				}
			}
		}).setNeutralButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		}).setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				saveCallback.callback(context);
			}
		});
		final AlertDialog ad = builder.create();
		ad.show();
	}

	public static interface SaveCallback {
		/**
		 * called if file is not modified or if user selected not to save
		 * 
		 * @param context
		 */
		public void callback(final Activity context);
	}
}
