package org.jalratec.droidtesla;

import android.graphics.RectF;

/**
 * Sent when a document is opened, with the bounds of its widgets.
 */
public class WorkspaceEvent {
	public final RectF bounds;

	public WorkspaceEvent(RectF bounds) {
		this.bounds = bounds;
	}
}
