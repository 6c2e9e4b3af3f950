/*
 * A button that undoes or redoes one step of the app's history, choosing which at construction. A
 * command of "undo" means undo, and any other value means redo. Clicks do nothing while the engine
 * runs. Otherwise the selection is cleared and the step applied, or a short notice is shown when
 * there is nothing to undo or redo.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandUndoRedo extends ButtonCommand {
	/**
	 * Holds one of two resource ids and is used only as a mode tag; it is set once in init.
	 */
	private int commandID = 0;
	public CommandUndoRedo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public CommandUndoRedo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CommandUndoRedo(Context context) {
		super(context);
		init();
	}
	private void init() {
		// Any command other than "undo", including null, selects redo.
		if ("undo".equals(command))
			commandID = R.id.command_undo;
		else
			commandID = R.id.command_redo;
	}

	@Override
	public void onClick(View v) {
		if(Engine.getInstance().isStarted())
			return;
		if ( commandID == R.id.command_undo) {
			if (TApp.getTApp().canUndo()) {
				// The selection is cleared before the history step changes the circuit.
				TApp.getTApp().cancelSelection();
				TApp.getTApp().undo();
			} else {
				// Shown instead of acting when the history has no step to undo.
				Util.instance().showNotifications(getContext().getString(R.string.no_undo), Toast.LENGTH_SHORT);
			}
		} else if (commandID == R.id.command_redo) {
			if (TApp.getTApp().canRedo()) {
				TApp.getTApp().cancelSelection();
				TApp.getTApp().redo();
			} else {
				Util.instance().showNotifications(getContext().getString(R.string.no_redo), Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void widgetSelectionChanged(WidgetSelectionEvent e) {
	}

}
