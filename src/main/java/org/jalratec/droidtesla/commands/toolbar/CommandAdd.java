/*
 * A toolbar button that opens and closes the element strip for its command category and tracks the
 * one element command currently armed from that strip. Each click toggles the open state, swaps
 * its icon and, in a vertical toolbar, hides the timer widget while the strip is open. For the
 * "Chip" category each opening also starts a background scan of the Subcircuits folder under the
 * app's files directory, and each file found is added to the strip as an ElementIC. The element
 * list is built lazily, rebuilt on every ProjectTypeOpened bus event, and filtered by whether the
 * open project is a circuit.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Vector;

import org.jalratec.droidtesla.ActivityLifeCycleCallback;
import org.jalratec.droidtesla.ProjectTypeOpened;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.electronics.ElementFactory.Element;
import org.jalratec.droidtesla.electronics.ElementFactory.ElementIC;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.TFileUtils;
import org.jalratec.droidtesla.util.TLog;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandAdd extends ButtonCommand implements ActiveToolbarCommand,ActivityLifeCycleCallback {
	/**
	 * The armed element command; getPendingToolbarAction delegates to it, and replacing or
	 * clearing it cancels the old one.
	 */
	private ActiveToolbarCommand child;
	/**
	 * Whether the strip is open; flipped on each click and reset by cancelCommand.
	 */
	private boolean show = false;
	/**
	 * The running chip scan, kept so that a new opening can cancel it before starting another.
	 */
	private LoadChipsTask task = null;
	/**
	 * Walks a folder tree off the UI thread and publishes one ElementIC per file; the String
	 * result is always empty.
	 */
	private static class LoadChipsTask extends AsyncTask<String,ElementIC,String>
	{
		/**
		 * Held weakly so a pending scan does not keep the strip view alive; once that view is
		 * collected, updates are dropped.
		 */
		private WeakReference<HorizontalToolbarCircuits> wContainer;

		public LoadChipsTask(HorizontalToolbarCircuits container) {
			wContainer = new  WeakReference<HorizontalToolbarCircuits>(container);
		}

		@Override
		protected String doInBackground(String... dir) {
			// Any failure that escapes the walk is logged and ends the scan, and chips already
			// published stay in the strip.
			try {
				find(new File(dir[0]));
			} catch (Throwable ex) {
				TLog.e(ex);
			}
			return "";
		}
		private void find(File dir)
		{
			// Recurses into subfolders as it meets them, so every regular file in the tree becomes
			// a chip. Cancellation is checked before each entry.
			for (File file : dir.listFiles()) {
				if (isCancelled())
					return;
				if (file.isFile()) {
					try {
						// Subcircuit files that need conversion are converted with the
						// chip_transform raw resource before they are published.
						if (TFileUtils.isSubcircuit(file.getAbsolutePath()) && TFileUtils.needSubcircuitsConversion50(file.getAbsolutePath())) {
							TFileUtils.doConversion(file.getAbsolutePath(), R.raw.chip_transform);
						}
						publishProgress(new ElementIC(file.getAbsolutePath(), file.getName()));
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else if (file.isDirectory()) {
					find(file);
				}
			}
		}
		@Override
		protected void onProgressUpdate(ElementIC... values) {
			// Runs on the UI thread; updates queued before a cancel are stopped here so they never
			// reach the strip.
			if (isCancelled())
				return;
			HorizontalToolbarCircuits container = wContainer.get();
			if (container != null) {
				try {
					container.addElement(values[0]);
				} catch (Throwable t) {
					TLog.e(t);
				}
			}
		}
	}
	private HorizontalToolbarCircuits container = null;
	/**
	 * Finds the strip by id in the hosting Activity once and caches it; the context must be an
	 * Activity.
	 */
	private HorizontalToolbarCircuits getHorizontalToolbarCircuits() {
		if (container == null)
			container = (HorizontalToolbarCircuits)((Activity)getContext()).findViewById(R.id.circuits_scrollbar);
		return container;
	}
	private Vector<Element> allElemnts = null;
	private Vector<Element> getElements() {
		if (allElemnts == null)
			loadElements();
		return allElemnts;
	}
	@Subscribe
	public void projectTypeOpened(ProjectTypeOpened e) {
		if ("Instruments".equals(command))
			setVisibility(e.mCircuit ? View.VISIBLE : View.GONE);
		loadElements();
	}
	/**
	 * Takes the factory list for this category and skips ElementIC entries, since chips come from
	 * the scan. In circuit mode it keeps elements not flagged onlyInSubcircuit; otherwise it keeps
	 * only embeddable ones. For example, an element with onlyInSubcircuit and embeddable both true
	 * is kept only outside circuit mode.
	 */
	private void loadElements() {
		allElemnts = new Vector<Element>();
		Vector<Element> elements = ElementFactory.getElements(command);
		boolean circuit = TApp.getTApp().isCircuit();
		for (Element e : elements) {
			if (e instanceof ElementIC)
				continue;
			if (circuit) {
				if (!e.onlyInSubcircuit) {
					allElemnts.add(e);
				}
			} else {
				if (e.embeddable) { // add in subcircuit only some elements
					allElemnts.add(e);
				}
			}
		}
	} 
	public CommandAdd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public CommandAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CommandAdd(Context context) {
		super(context);
		init();
	}
	private void init() {
		// Same visibility rule as projectTypeOpened, applied at construction from the project type
		// the app currently has.
		if ("Instruments".equals(command))
			setVisibility(TApp.getTApp().isCircuit() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public PendingToolbarAction getPendingToolbarAction() {
		// Null when no element is armed.
		if (child != null)
			return child.getPendingToolbarAction();
		return null;
	}
	@Override
	public boolean isChild() {
		return false;
	}

	@Override
	public void setChild(ActiveToolbarCommand toolbarCommand) {
		// The old child is cancelled only when a different one replaces it, so setting the same
		// child again leaves it armed. Passing null cancels the current child.
		if (toolbarCommand != child && child != null)
			child.cancelCommand();
		this.child = toolbarCommand;
	}

	@Override
	public void cancelCommand() {
		// The child is disarmed first, then the strip is closed and the default icon restored.
		cancelChild();
		
		HorizontalToolbarCircuits toolbarCircuits = (HorizontalToolbarCircuits)((Activity)getContext()).findViewById(R.id.circuits_scrollbar );
		show = false;
		toolbarCircuits.hide();
		// The timer widget was hidden while the strip was open in a vertical toolbar, so it is
		// shown again here.
		if (isVertikalOrientation()) 
			((Activity)getContext()).findViewById(R.id.timer_widget).setVisibility(View.VISIBLE);
		if (defaultIcon != null)
			setBackground(defaultIcon);
		
	}
	private void cancelChild() {
		if (child != null) {
			child.cancelCommand();
			this.child = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the simulation engine runs.
		if(Engine.getInstance().isStarted())
			return;
		Vector<Element> elements = getElements();
		ToolbarCommandManager.getInstance().cancelCurrentAndSetActive(this);

		// XOR with true toggles show, so alternate clicks open and close the strip.
		show ^= true;
		if (show) {
			if (selectedIcon != null)
				setBackground(selectedIcon);
		} else {
			if (defaultIcon != null)
				setBackground(defaultIcon);
			// Closing the strip also disarms any armed element.
			cancelChild();
		}
		final HorizontalToolbarCircuits toolbarCircuits = getHorizontalToolbarCircuits();
		toolbarCircuits.animateShow(show,elements, this);
		if (isVertikalOrientation()) {
			Activity activity = (Activity)getContext();
			activity.findViewById(R.id.timer_widget).setVisibility(show ? View.GONE : View.VISIBLE);
		}
		// Chips are reloaded each time the Chip strip opens. An earlier scan is cancelled first,
		// so its queued updates are dropped and do not add duplicates.
		if (show && "Chip".equals(command)) {
			if (task != null)
				task.cancel(true);
			task = null;
			final String filesDir  = getContext().getFilesDir().getAbsolutePath();
			String dir = null;
			// Avoids a doubled separator: "/data/files" and "/data/files/" both give
			// "/data/files/Subcircuits".
			if (filesDir.endsWith(File.separator)) {
				dir = filesDir + "Subcircuits";
			} else {
				dir = filesDir + File.separator + "Subcircuits";
			}
			task = new LoadChipsTask(toolbarCircuits);
			task.execute(dir);
		}
	}

	@Override
	public void widgetSelectionChanged(WidgetSelectionEvent e) {
	}
	
	private boolean isVertikalOrientation() {
		// The parent must be a LinearLayout.
		return ((LinearLayout)getParent()).getOrientation() == LinearLayout.VERTICAL;
	}

	public void onCreate(Bundle savedInstance, final Activity act) {
	}
	public void afterViews(final Activity act) {
		// Bus events such as ProjectTypeOpened arrive only from here until onDestroy.
		TApp.getTApp().registerOnBus(this);
	}
	public void onDestroy(Activity act) {
		TApp.getTApp().unregisterFromBus(this);
	}

	public void onStart(final Activity act) {
	}

	public void onPause(Activity act) {
	}
	public void onResume(Activity act) {
	}

	public void onRestart(Activity act) {
	}

	public void onStop(Activity act) {
	}

}
