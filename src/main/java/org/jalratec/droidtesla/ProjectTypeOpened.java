package org.jalratec.droidtesla;

/**
 * Bus event: a circuit (true) or a subcircuit (false) was opened.
 */
public class ProjectTypeOpened {
	public boolean mCircuit;

	public ProjectTypeOpened(boolean circuit) {
		mCircuit = circuit;
	}
}
