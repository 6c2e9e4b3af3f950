package org.jalratec.droidtesla.commands.toolbar;

/**
 * Keeps the one active toolbar command; activating another cancels the previous one.
 */
public class ToolbarCommandManager {

	private static final ToolbarCommandManager manager = new ToolbarCommandManager();
	private ActiveToolbarCommand current;

	public static ToolbarCommandManager getInstance() {
		return manager;
	}

	public void cancelCurrentAndSetActive(ActiveToolbarCommand command) {
		// The same command again is a toggle handled by the command itself, so it is not
		// cancelled here.
		if (current != null && current != command)
			current.cancelCommand();
		current = command;
	}

	public PendingToolbarAction getPendingToolbarAction() {
		return current == null ? null : current.getPendingToolbarAction();
	}
}
