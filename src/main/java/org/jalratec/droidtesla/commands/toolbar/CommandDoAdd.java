/*
 * A toggle button for one element in the strip that arms itself as its parent command's child.
 * When armed, it highlights its parent view and reports itself through setChild. The parent later
 * calls getPendingToolbarAction, whose action adds the element at the given coordinates.
 * setElement and setParentCommand must be called before any click, because onClick and the action
 * use both values without checks.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandDoAdd extends ButtonCommand implements ActiveToolbarCommand {
	private ActiveToolbarCommand parentCommand;

	boolean show = false;
	private ElementFactory.Element element;

	public CommandDoAdd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommandDoAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommandDoAdd(Context context) {
		super(context);
	}

	@Override
	public void cancelCommand() {
		// Called by the parent when another element is chosen or the strip closes; it clears the
		// highlight without calling back into the parent.
		show = false;
		((View)getParent()).setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		// A second click disarms the element.
		show ^= true;
		if (show) {
			((View)getParent()).setBackgroundResource(R.drawable.dr_element_selected);
			parentCommand.setChild(this);
		} else {
			((View)getParent()).setBackgroundResource(0);
			// The parent cancels this command as its old child, which resets show and the
			// background again.
			parentCommand.setChild(null);
		}
	}


	@Override
	public PendingToolbarAction getPendingToolbarAction() {
		// A new action is built on each call. params holds x and y as Float, with an optional
		// String id third, and the action always reports success.
		return new PendingToolbarAction() {
			@Override
			public boolean performAction(Object... params) {
				// An id is read only when exactly three params are given.
				String id = params.length == 3 ? (String) params[2] : null;
				return doAddElement((Float)params[0], (Float)params[1], id);
			}
			@Override
			public PendingActionType getPendingActionType() {
				return  PendingActionType.AddElement;
			}
		};
	}
	private boolean doAddElement( float x, float y, String id) {
		TApp.getTApp().addWidget(element,x,y);
		return true;
	}

	@Override
	public void widgetSelectionChanged(WidgetSelectionEvent e) {
	}
	public void setElement(ElementFactory.Element element) {
		this.element = element;
	}
	public void setParentCommand(ActiveToolbarCommand toolbarCommand) {
		parentCommand = toolbarCommand;
	}
	@Override
	public boolean isChild() {
		return true;
	}
	@Override
	public void setChild(ActiveToolbarCommand toolbarCommand) {}
}
