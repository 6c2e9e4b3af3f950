/*
 * Shows the first-run dialogs from show: a license dialog until the user accepts it, and after
 * that a what's-new dialog once per app version. Both dialogs take their text from bundled assets,
 * read by readEula and readWhatIsNew. The user's answers are stored in the private "eula"
 * SharedPreferences file: accept sets the accepted flag, and the OK button records the last
 * version whose notes were acknowledged. Refusing the license, or cancelling either dialog,
 * finishes the calling Activity.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jalratec.droidtesla.util.Util;

public class TInfo {
	/**
	 * Asset file names opened through the application's AssetManager.
	 */
	private static final String ASSET_EULA = "EULA";
	private static final String ASSET_WHAT_NEW = "WHAT_NEW";

	/**
	 * Name of the preferences file that holds both keys below.
	 */
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String PREFERENCE_WHAT_NEW = "what_new";

	/**
	 * Displays the EULA if necessary.
	 * 
	 * @param activity The Activity to finish if EULA is declined
	 */
	static void show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		// The license check comes first, so the what's-new check is skipped while the flag is
		// unset and the notes can appear at the earliest on a later call after accepting.
		if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			// Cancelling, for example with the back key, goes to the cancel listener below, which
			// treats it like refusing.
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					accept(preferences);
				}
			});
			builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			// If the asset can't be read, the dialog shows an empty message instead of failing.
			builder.setMessage(readEula());
			builder.create().show();
		} else if(!Util.instance().VERSION.equals(preferences.getString(PREFERENCE_WHAT_NEW, ""))){
			showWhatINew(activity, preferences);
		}
		
	}
	
	/**
	 * Public so it can also be called directly; preferences may be null, in which case OK only
	 * closes the dialog and no version is recorded.
	 */
	public static void showWhatINew(Activity activity, SharedPreferences preferences){
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View whatIsNewDialog = inflater.inflate(R.layout.whats_new_dialog, null);
		final TextView filelabel = (TextView)whatIsNewDialog.findViewById(R.id.label_file);
		// The notes go into the layout's label_file TextView as styled text, and the layout is
		// attached with setView after create.
		filelabel.setText(readWhatIsNew());
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.what_is_new);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only OK records the version; cancelling finishes the Activity and records
				// nothing, so the notes return next time.
				if(preferences != null)
					preferences.edit().putString(PREFERENCE_WHAT_NEW, Util.instance().VERSION).commit();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(whatIsNewDialog);
		alertDialog.show();
	}
	
	/**
	 * Stores the EULA as being accepted in the given preferences.
	 */
	private static void accept(SharedPreferences preferences) {
		// commit writes the flag synchronously before returning.
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
	}

	/**
	 * Reads the EULA from an asset and returns it as CharSequence.
	 */
	private static CharSequence readEula() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					TApp.getTApp().getAssets().open(ASSET_EULA)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// Each line is re-terminated with '\n' because readLine strips line terminators; the
			// builder itself is returned as plain text.
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}
	
	private static CharSequence readWhatIsNew(){
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					TApp.getTApp().getAssets().open(ASSET_WHAT_NEW)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			// Unlike the license, the notes are parsed as HTML, so the asset's markup becomes
			// styled text and its newlines collapse into whitespace.
			return Html.fromHtml(buffer.toString());
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	private static void closeStream(Closeable stream) {
		// The stream is null when opening the asset failed before the reader was assigned; close
		// failures are swallowed so they can't replace the returned text.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}
}
