package org.jalratec.droidtesla.commands.toolbar;

/**
 * A toolbar command that stays active until cancelled and may offer a pending workspace action.
 */
public interface ActiveToolbarCommand {

	PendingToolbarAction getPendingToolbarAction();

	boolean isChild();

	void setChild(ActiveToolbarCommand toolbarCommand);

	void cancelCommand();
}
