/*
 * Runs the circuit workspace screen. On first creation it keeps the launching intent; onResume
 * shows a trial notice once per process, then runs the toolbar menu command the intent names and
 * clears it. Results from started activities are sent by request code to TApp to open or save
 * projects, with listeners that can chain into opening another project or example. A partial wake
 * lock is held from resume until stop.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.jalratec.droidtesla.commands.toolbar.ToolbarCommandManager;
import org.jalratec.droidtesla.commands.toolbar.menu.NewCircuit;
import org.jalratec.droidtesla.commands.toolbar.menu.NewSubcircuit;
import org.jalratec.droidtesla.commands.toolbar.menu.OpenExample;
import org.jalratec.droidtesla.commands.toolbar.menu.OpenProject;
import org.jalratec.droidtesla.commands.toolbar.menu.TrialVersionExpired;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.TUIView;

public class ActivityWorkspace extends BaseMapRActivity {

	public TaskListenerDefault listener = new TaskListenerDefault(this);
	/**
	 * After a save finishes, listenerExm opens the example chooser and listenerProj opens the
	 * project chooser.
	 */
	public TaskListenerOpenExampleOrProject listenerExm = new TaskListenerOpenExampleOrProject(this, true);
	public TaskListenerOpenExampleOrProject listenerProj = new TaskListenerOpenExampleOrProject(this, false);
	PowerManager.WakeLock teslaWakeLock = null;
	private Intent intent = null;
	/**
	 * Set when the start intent asked to open an example or project; a cancelled result then
	 * closes the workspace. Any result resets it.
	 */
	boolean mCallFromMain = false; 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workspace);
		afterViews();
		// After recreation intent stays null, so the start request is not repeated.
		if(savedInstanceState==null)
			intent = getIntent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			handle(requestCode, data);
		} else {
			if(mCallFromMain)
				finish();
		}

		mCallFromMain = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		
		// TRIAL_SHOWN is static, so the notice appears once per process across workspace
		// instances; the not-yet-expired text is formatted with Util.TIME_EXPIRED.
		if (Util.TRIAL_VERSION_EXPIRED && !TRIAL_SHOWN) {
			TRIAL_SHOWN = true;
			TrialVersionExpired.trial(this, getString(R.string.trial_version_expired));
		} else if (!Util.TRIAL_VERSION_EXPIRED && !TRIAL_SHOWN) {
			TRIAL_SHOWN = true;
			TrialVersionExpired.trial(this, String.format(getString(R.string.trial_version_will_expired),Util.TIME_EXPIRED));
		}
		
		
		if (intent != null) {
			// A final local is needed because the Runnable reads it after the field is cleared
			// below.
			final Intent startIntent = intent;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// Only the two open requests set mCallFromMain; a missing or unknown value
					// does nothing.
					if ("EXAMPLE".equals(startIntent.getStringExtra("REQUEST_TO_OPEN_OR_START"))) {
						mCallFromMain = true;
						new OpenExample().execute(ActivityWorkspace.this);
					} else if ("PROJECT".equals(startIntent.getStringExtra("REQUEST_TO_OPEN_OR_START"))) {
						mCallFromMain = true;
						new OpenProject().execute(ActivityWorkspace.this);
					} else if ("NEW_SUBCIRCUIT".equals(startIntent.getStringExtra("REQUEST_TO_OPEN_OR_START"))) {
						new NewSubcircuit().execute(ActivityWorkspace.this);
					} else if ("NEW_CIRCUIT".equals(startIntent.getStringExtra("REQUEST_TO_OPEN_OR_START"))) {
						new NewCircuit().execute(ActivityWorkspace.this);
					}
				
				}
			});
		
			intent = null;
		}
		
		// Acquired on every resume and released when the activity stops or is destroyed. The
		// partial lock keeps the CPU running while the activity is paused. The isHeld checks keep
		// acquire and release balanced.
		acquireWakeLock(true);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		acquireWakeLock(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		acquireWakeLock(false);
		// The toolbar's command belongs to this workspace; a later one starts with none.
		ToolbarCommandManager.getInstance().cancelCurrentAndSetActive(null);
	}

	/**
	 * The lock is created once and reused; the isHeld checks make repeated calls harmless.
	 */
	private void acquireWakeLock(boolean aquire) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (teslaWakeLock == null) {
            teslaWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TESLA_WAKE_LOCK");
        }
        if (aquire && !teslaWakeLock.isHeld()) {
            teslaWakeLock.acquire();
        } else if (!aquire && teslaWakeLock.isHeld()) {
            teslaWakeLock.release();
        }
    }
	
	public class TaskListenerOpenExampleOrProject extends TaskListenerDefault {

		boolean mExample = false;
		Activity mActivity;

		public TaskListenerOpenExampleOrProject(Activity activity, boolean onlyExample) {
			super(activity);
			mExample = onlyExample;
			mActivity = activity;
		}

		@Override
		public void taskSucceed() {
			// Runs after the preceding save succeeds, then opens the chosen chooser.
			if (mExample) {
				new OpenExample().execute(mActivity);
			} else {
				new OpenProject().execute(mActivity);
			}
		}
	}

	/** Dispatches a successful activity result by its request code. */
	private void handle(int requestCode, Intent data) {
		// Codes 200 and 201 open the returned example or project path. 202 saves and 203 saves as;
		// 204 and 205 save and then open the project or example chooser. Every save also closes
		// the project.
		if (requestCode == 200) {
			String path = data.getStringExtra("REQUEST_OPEN_EXAMPLE_KEY_FILE");
			TApp.getTApp().openExample(path, listener);
		} else if (requestCode == 201) {
			String path = data.getStringExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT");
			TApp.getTApp().openProject(path, listener);
		} else if (requestCode == 202) {
			String path = data.getStringExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT");
			saveProject(path, false, true, listener);
		} else if (requestCode == 203) {
			String path = data.getStringExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT");
			saveProject(path, true, true, listener);
		} else if (requestCode == 204) {
			/** OPEN PROJECT*/
			String path = data.getStringExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT");
			saveProject(path, false, true, listenerProj);
		}else if (requestCode == 205) {
			/** OPEN EXAMPLE*/
			String path = data.getStringExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT");
			saveProject(path, false, true, listenerExm);
		}
	}
	
	public void saveProject(String projectPath, boolean saveAs, boolean closeProject, TaskListener taskListener) {
		TApp.getTApp().saveProject(projectPath, taskListener, saveAs, closeProject);
	}

	@Override
	protected ArrayList<View> getDetachedViews() {
		// No views are detached for this screen.
		return new ArrayList<View>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed with a notice while the simulation engine is running.
		if (keyCode == KeyEvent.KEYCODE_BACK && (Engine.getInstance().isStarted())) {
			Util.instance().showNotifications(R.string.spice_engine_still_running, 0);
			return true;
		} else if (event.isPrintingKey()|| KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			return ((TUIView) findViewById(R.id.surface_view_workspace)).onKeyDownHandle(keyCode,event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getRootViewID() {
		return R.id.main_view;
	}
	
	private static boolean TRIAL_SHOWN = false;
}
