package org.jalratec.droidtesla.commands.toolbar;

/**
 * An action waiting for the user to tap the workspace; params are the tap's x and y.
 */
public interface PendingToolbarAction {

	enum PendingActionType {
		AddElement
	}

	boolean performAction(Object... params);

	PendingActionType getPendingActionType();
}
