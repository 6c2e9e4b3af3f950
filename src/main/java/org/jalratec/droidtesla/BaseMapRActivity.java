/*
 * Collects lifecycle callbacks by walking the view tree in afterViews, along with any detached
 * views the subclass supplies, and then relays each Activity lifecycle method to them after
 * calling super. Registration, removal and every relay share one callback list. Each relay walks a
 * snapshot of that list, and onDestroy empties it last.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Activity that hands its lifecycle to every ActivityLifeCycleCallback view under its root view,
 * and to callbacks registered later (ConnectionManager).
 */
public abstract class BaseMapRActivity extends Activity {

	/**
	 * Insertion order is call order; the contains check keeps entries unique.
	 */
	private final ArrayList<ActivityLifeCycleCallback> callbacks = new ArrayList<ActivityLifeCycleCallback>();

	protected abstract ArrayList<View> getDetachedViews();

	protected abstract int getRootViewID();

	/**
	 * Must run after setContentView: registers the callback views and calls their afterViews.
	 */
	public void afterViews() {
		// Depth first, parent before children, so a callback view that contains callback views
		// registers both, parent first.
		collect(findViewById(getRootViewID()));
		for (View v : getDetachedViews()) {
			collect(v);
		}
		// Callbacks registered earlier, for example by ConnectionManager, also get afterViews
		// here.
		for (ActivityLifeCycleCallback c : copy()) {
			c.afterViews(this);
		}
	}

	private void collect(View v) {
		if (v instanceof ActivityLifeCycleCallback) {
			addActivityLifeCycleCallbackListner((ActivityLifeCycleCallback) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i));
			}
		}
	}

	public void addActivityLifeCycleCallbackListner(ActivityLifeCycleCallback callback) {
		// A view found both by the walk and by a direct registration is called only once per
		// event.
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeActivityLifeCycleCallbackListner(ActivityLifeCycleCallback callback) {
		callbacks.remove(callback);
	}

	/** Callbacks may unregister themselves while being called, so a copy is walked. */
	private ArrayList<ActivityLifeCycleCallback> copy() {
		return new ArrayList<ActivityLifeCycleCallback>(callbacks);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This reaches only callbacks registered before this point; views are collected later, in
		// afterViews.
		for (ActivityLifeCycleCallback c : copy()) {
			c.onCreate(savedInstanceState, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onStop(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onRestart(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityLifeCycleCallback c : copy()) {
			c.onDestroy(this);
		}
		// Cleared after the last relay, so the activity keeps no references to its views or
		// helpers.
		callbacks.clear();
	}
}
