/*
 * Shows whether an account is signed in and lets the user sign in under a typed name or sign out,
 * both through FirebaseAuth. After sign-out the status line is refreshed in place. A sign-in with
 * a non-empty name also writes a User record under the new uid in the Users collection, shows a
 * toast, and closes the activity.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.jalratec.droidtesla.firedb.model.User;
import org.jalratec.droidtesla.util.Util;

/**
 * Signs the local account in with a display name, or out. Signing in also stores the name in
 * Users/{uid}, where project details read the author.
 */
public class ActivityAccount extends Activity {

	private TextView status;
	private EditText name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		// The views exist only after setContentView, and status must be set before the showStatus
		// call at the end of onCreate reads it.
		status = (TextView) findViewById(R.id.account_status);
		name = (EditText) findViewById(R.id.account_name);
		findViewById(R.id.account_sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces arrive as empty, so signIn refuses it.
				signIn(name.getText().toString().trim());
			}
		});
		findViewById(R.id.account_sign_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseAuth.getInstance().signOut();
				showStatus();
			}
		});
		showStatus();
	}

	private void signIn(String displayName) {
		// An empty name only shows a hint and leaves the account as it was.
		if (displayName.length() == 0) {
			Toast.makeText(this, R.string.account_enter_name, Toast.LENGTH_LONG).show();
			return;
		}
		FirebaseUser user = FirebaseAuth.getInstance().signIn(displayName);
		// The write is not waited for; the activity finishes right after it is issued.
		FirebaseFirestore.getInstance().collection(Util.Users).document(user.getUid()).set(new User(displayName));
		Toast.makeText(this, getString(R.string.account_signed_in_as, displayName), Toast.LENGTH_LONG).show();
		finish();
	}

	private void showStatus() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// No current user means signed out.
		if (user == null) {
			status.setText(R.string.account_signed_out);
		} else {
			status.setText(getString(R.string.account_signed_in_as, user.getDisplayName()));
		}
	}
}
