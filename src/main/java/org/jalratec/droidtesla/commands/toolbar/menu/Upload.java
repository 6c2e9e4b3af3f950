/*
 * Handles the upload-project menu command by running a chain of checks and either opening
 * ActivityUpload for the saved project or showing an info dialog explaining why it can't. The
 * checks run in order: engine running, account set up, circuit not empty, and project saved and
 * unmodified. Every path returns true, so the menu always treats the item as handled.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.jalratec.droidtesla.ActivityUpload;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TFile;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;

public class Upload implements Commands.Command
{

	@Override
	public boolean execute(Context activity)
	{
		// While the engine is running the command is consumed and does nothing else.
		if (Engine.getInstance().isStarted())
			return true;
		if (!Util.instance().checkAccount(
				TApp.getTApp().getString(R.string.set_up_a_account_upload),
				activity))
			return true;
		// A circuit size below two is treated as an empty project, e.g. a size of 1 shows the
		// empty-project dialog and stops here.
		if (TApp.getTApp().circuitSize() < 2)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Util.instance().getString(R.string.info));
			builder.setMessage(
					Util.instance().getString(R.string.empty_project))
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
			builder.create().show();
			return true;
		}
		TFile file = TApp.getTApp().getProjectFile();
		// Uploading needs a file on disk that matches the editor, so a missing file, a blank name
		// or path, or unsaved changes all lead to the save-first dialog instead.
		if (file != null && file.getAbsolutePath() != null
				&& file.getName() != null
				&& file.getName().trim().length() != 0
				&& file.getAbsolutePath().trim().length() != 0
				&& !TApp.getTApp().isProjectModified())
		{
			Intent intent = new Intent(activity, ActivityUpload.class);
			// Only the file name and absolute path travel in the intent; the started activity gets
			// no other project data from here.
			intent.putExtra("file_name", file.getName());
			intent.putExtra("file_path", file.getAbsolutePath());
			activity.startActivity(intent);
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Util.instance().getString(R.string.info));
			builder.setMessage(Util.instance().getString(R.string.save_project_first))
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
			builder.create().show();
		}
		return true;
	}

	@Override
	public int id()
	{
		// The menu item id this command answers to.
		return R.id.menu_upload_project;
	}

}
