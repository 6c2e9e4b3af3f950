package org.jalratec.droidtesla;

import org.jalratec.droidtesla.visual.Widget;

/**
 * A terminal of a widget as the engine lists it for ConnectionManager.
 */
public class TConnectionEndPoint {
	public Widget mLabelPoint;
	public Widget mTerminalPoint;
	public String mTerminalPointName;
}
