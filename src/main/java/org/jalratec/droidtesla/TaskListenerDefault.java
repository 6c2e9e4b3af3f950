/*
 * Reports a background task's life cycle on the given Activity: taskStarted opens a horizontal
 * progress dialog, taskProgres moves its bar, and taskEnded or taskFaild dismiss it, with
 * taskFaild also showing an error toast. Dialog creation and dismissal are posted to the UI
 * thread, and mProgressBar is null whenever no dialog is showing.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import org.jalratec.droidtesla.electronics.ElementFactory;

public class TaskListenerDefault extends TaskListener {
	Activity mActivity;
	ProgressDialog mProgressBar;

	public TaskListenerDefault(Activity activity) {
		super();
		this.mActivity = activity;
	}

	@Override
	public void taskStarted() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar = new ProgressDialog(mActivity);
				mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressBar.setMax(100);
				mProgressBar.show();
				// The bar starts at 20 of 100 rather than empty.
				mProgressBar.setProgress(20);
			}
		});
	}

	@Override
	public void taskProgres(int progres) {
		// Updates that arrive before the posted creation has run, or after dismissal, are dropped.
		if(mProgressBar != null)
			mProgressBar.setProgress(progres);
	}

	@Override
	public void taskFaild(final int errorCode, final String errorMsg) {
		cancelProgres();
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String msg = mActivity.getString(R.string.some_errors_occurred);
				// Codes 100 to 105 each choose a specific message, and any other code keeps the
				// generic one; for 102 and 103, errorMsg is an element key, and the name
				// ElementFactory returns for it fills the format.
				if(100 == errorCode){
					msg = String.format(mActivity.getString(R.string.unsupported_project_file_version), errorMsg);
				} else
				if(101 == errorCode){
					msg = mActivity.getString(R.string.failed_to_open_project);
				} else
				if(102 == errorCode){
					msg = String.format(mActivity.getString(R.string.project_cannot_be_saved),
										ElementFactory.getElement(errorMsg).getName());
				} else
				if(103 == errorCode){
					msg = String.format(mActivity.getString(R.string.subcircuit_canot_contains),
							ElementFactory.getElement(errorMsg).getName());
				} else
				if(104 == errorCode){
					msg = mActivity.getString(R.string.pin_names_unique);
				} else
				if(105 == errorCode){
					msg = mActivity.getString(R.string.chip_must_contains_atleast_two);
				}
				Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void taskEnded() {
		cancelProgres();
	}

	@Override
	public void taskSucceed() {
		
		
	}
	
	void cancelProgres(){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressBar != null) {
					mProgressBar.dismiss();
					// Cleared so that later cancel or progress calls see no dialog.
					mProgressBar = null;
				}
			}
		});
	}

}
