package org.jalratec.droidtesla;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.jalratec.droidtesla.firedb.FragmentDetails;
import org.jalratec.droidtesla.firedb.model.Category;
import org.jalratec.droidtesla.firedb.model.Project;

/**
 * Single-pane project details: hosts FragmentDetails for the project in the intent's extras.
 */
public class ActivityWebView extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FragmentDetails makes no view without a container, so it goes into this frame.
		FrameLayout frame = new FrameLayout(this);
		frame.setId(R.id.project_details_frame_layout);
		setContentView(frame);
		// After a recreation the retained fragment is already there.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			Project project = extras.getParcelable("project_info");
			FragmentDetails fragmentDetails = FragmentDetails.newInstance(project,
					extras.getBoolean("multi_pane"), Category.valueOf(extras.getString("download_category")));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.project_details_frame_layout, fragmentDetails).commit();
		}
	}
}
