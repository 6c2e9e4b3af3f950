package org.jalratec.droidtesla.commands.toolbar;

import android.app.AlertDialog;
import android.content.Context;

import org.jalratec.droidtesla.R;

/**
 * Explains how a circuit and a subcircuit (chip) turn into one another.
 */
public class CircuitSubcircuitInfo {
	public void info(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.info).setMessage(R.string.circuit_subcircuit_info)
				.setPositiveButton(R.string.label_ok, null).create().show();
	}
}
