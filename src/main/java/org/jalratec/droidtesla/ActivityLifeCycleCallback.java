package org.jalratec.droidtesla;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle calls that BaseMapRActivity forwards to its views and helpers.
 */
public interface ActivityLifeCycleCallback {

	void onCreate(Bundle savedInstanceState, Activity activity);

	/** Called once, after the content view has been set and walked. */
	void afterViews(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onRestart(Activity activity);

	void onDestroy(Activity activity);
}
