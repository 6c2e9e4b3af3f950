/*
 * Category bar for the analog downloads: once inflated, its right and left children each resubmit
 * the previous analog request, one moving right and one left, in rewind mode.
 */
package org.jalratec.droidtesla.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.data.Direction;
import org.jalratec.droidtesla.data.RequestSubmitter;
import org.jalratec.droidtesla.data.SubmitMode;
import org.jalratec.droidtesla.web.DownloadCategory;

/**
 * Placeholder for specific data on Analog download category
 */
public class SubAnalog extends LinearLayout {

	public SubAnalog(Context context) {
		super(context);
	}

	public SubAnalog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindListeners();
	}

	/**
	 * Both handlers pass empty strings for every text argument and differ only in Direction, so
	 * the request content comes from the earlier analog request.
	 */
	private void bindListeners() {
		View rightLayout = findViewById(R.id.analog_direction_right);
		rightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestSubmitter.submitAgain(DownloadCategory.ANALOG, "", "",
						"", "", "", Direction.RIGHT,
						SubmitMode.SUBMIT_OLD_REQUEST_AGAIN_AND_REWIND);

			}
		});
		View leftLayout = findViewById(R.id.analog_direction_left);
		leftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestSubmitter.submitAgain(DownloadCategory.ANALOG, "", "",
						"", "", "", Direction.LEFT,
						SubmitMode.SUBMIT_OLD_REQUEST_AGAIN_AND_REWIND);

			}
		});

	}
}
