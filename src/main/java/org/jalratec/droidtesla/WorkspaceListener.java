/*
 * Receives each WorkspaceEvent sent when a document opens.
 */
package org.jalratec.droidtesla;

public interface WorkspaceListener {
	void workspaceEvent(WorkspaceEvent event);
}
