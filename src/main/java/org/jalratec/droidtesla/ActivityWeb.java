/*
 * Hosts the project list fragment and, on layouts that include a details frame, a side pane for
 * FragmentDetails. In the two-pane layout, back first closes an open details pane. Any other back
 * press sets doExit, so onPause removes the list fragment as the activity leaves.
 */
package org.jalratec.droidtesla;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.jalratec.droidtesla.firedb.FragmentDetails;
import org.jalratec.droidtesla.firedb.FragmentWeb;

public class ActivityWeb extends FragmentActivity {

	private boolean multiPane = false;
	private boolean doExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fragment_web);
		// Two-pane mode exists only when the loaded layout contains the details frame.
		multiPane = (findViewById(R.id.project_details_frame_layout) != null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (multiPane) {
				FragmentDetails fragmentDetails = (FragmentDetails) getSupportFragmentManager()
						.findFragmentById(R.id.project_details_frame_layout);
				// closeFragment runs before the check; back is consumed only if a details fragment
				// was showing, and otherwise falls through.
				this.closeFragment();
				if (fragmentDetails != null) {
					return true;
				}
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only a back press marks exit; other pauses keep the list fragment.
			doExit = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void closeFragment() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentDetails fragmentDetails = (FragmentDetails) fragmentManager
				.findFragmentById(R.id.project_details_frame_layout);
		if (fragmentDetails != null) {
			View frame = findViewById(R.id.project_details_frame_layout);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(fragmentDetails);
			ft.commit();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frame
					.getLayoutParams();
			// After the removal the frame's width collapses to zero; its layout params must be
			// RelativeLayout params.
			lp.width = 0;
			frame.setLayoutParams(lp);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (doExit) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentWeb fragmentWeb = (FragmentWeb) fragmentManager
					.findFragmentById(R.id.projects);
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.remove(fragmentWeb);
			fragmentTransaction.commit();
			Log.d("", "Remove FragmentWeb");
		}
	}
}
