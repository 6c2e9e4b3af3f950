/*
 * Lets the user pick terminals to wire together in a dialog of radio buttons. A caller builds it
 * either with two terminal lists and two widget names, or with one widget and its terminal list,
 * then calls createDialog. createDialog shows each terminal's label point, fills the left and
 * right radio groups from connStart and connEnd through getView, and on OK passes the checked
 * terminals to TApp.connect. Every way of closing the dialog reaches onDismiss, which hides the
 * labels and unregisters from the activity; the activity's onStop also closes the dialog.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

import org.jalratec.droidtesla.util.TLog;
import org.jalratec.droidtesla.visual.Widget;

/**
 * 
 * Class responsible for creating connections between terminals
 * 
 * 
 * 
 */
public class ConnectionManager implements ActivityLifeCycleCallback, DialogInterface.OnDismissListener {

	/**
	 * Set only by the widget constructor; when it is non-null and no right-hand terminal is
	 * chosen, OK connects this widget to the chosen left terminal.
	 */
	private Widget sourceWidget = null;
	private String sourceWidgetName = null;
	private String destWidgetName = null;
	private ArrayList<TConnectionEndPoint> connStart = null;
	private ArrayList<TConnectionEndPoint> connEnd = null;

	/**
	 * Filled by getView, each button tagged with its TConnectionEndPoint so getSelected can map a
	 * checked button back to its terminal; left holds connStart and right holds connEnd.
	 */
	private Vector<RadioButton> right = new Vector<RadioButton>();
	private Vector<RadioButton> left = new Vector<RadioButton>();

	private BaseMapRActivity context;
	private AlertDialog alert;

	/**
	 * Pairs the terminals of two widgets; sourceWidget stays null, so OK connects only when a
	 * terminal is checked on both sides.
	 */
	public ConnectionManager(String sourceWidgetName, String destWidgetName, ArrayList<TConnectionEndPoint> connStart, ArrayList<TConnectionEndPoint> connEnd, BaseMapRActivity context) {
		this.connStart = connStart;
		this.connEnd = connEnd;
		this.sourceWidgetName = sourceWidgetName;
		this.destWidgetName = destWidgetName;
		this.context = context;

		(this.context).addActivityLifeCycleCallbackListner(this);
	}

	/**
	 * Leaves connEnd null, so the right group gets no buttons, getSelected(right) returns null and
	 * OK takes the sourceWidget branch.
	 */
	public ConnectionManager(Widget sourceWidget, String sourceWidgetName, ArrayList<TConnectionEndPoint> connStart, BaseMapRActivity context) {
		this.sourceWidget = sourceWidget;
		this.sourceWidgetName = sourceWidgetName;
		this.connStart = connStart;
		this.context = context;

		(this.context).addActivityLifeCycleCallbackListner(this);
	}

	public void dismiss() {
		if (alert != null)
			alert.dismiss();
	}

	public AlertDialog createDialog() {

		// Label points stay visible only while the dialog is open; onDismiss hides the same
		// points.
		if (connStart != null) {
			for (TConnectionEndPoint tConnectionEndPoint : connStart) {
				TApp.getTApp().setVsible(tConnectionEndPoint.mLabelPoint, true);
			}
		}

		if (connEnd != null) {
			for (TConnectionEndPoint tConnectionEndPoint : connEnd) {
				TApp.getTApp().setVsible(tConnectionEndPoint.mLabelPoint, true);
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.select_contacts)).setCancelable(false).setPositiveButton(TApp.getTApp().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {

				TConnectionEndPoint leftPoint = getSelected(left);
				TConnectionEndPoint rightPoint = getSelected(right);
				// With one button checked on each side, those two terminals are joined; with only
				// a left one checked and a sourceWidget set, the widget is joined to it; otherwise
				// nothing is connected.
				if (leftPoint != null && rightPoint != null) {
					TApp.getTApp().connect(leftPoint.mTerminalPoint, rightPoint.mTerminalPoint);
				} else if (sourceWidget != null && leftPoint != null) {

					TApp.getTApp().connect(sourceWidget, leftPoint.mTerminalPoint);

				}

				// Cancelling also dismisses the dialog, so onDismiss runs its cleanup after both
				// OK and Cancel.
				dialog.cancel();
			}
		}).setNegativeButton(context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		}).setOnDismissListener(this);
		alert = builder.create();
		try {
			alert.setView(getView());

			WindowManager.LayoutParams windowParams = alert.getWindow().getAttributes();
			// 0.7 makes the dialog window partly transparent so the view behind it shows through.
			windowParams.alpha = 0.7f;

			alert.getWindow().setAttributes(windowParams);

			alert.show();

		} catch (Exception e) {
			TLog.e(e);
		}

		return alert;
	}

	/**
	 * Returns the tag of the first checked button, or null when none is checked or the list is
	 * empty; buttons added directly to one RadioGroup are mutually exclusive, so at most one per
	 * side is checked.
	 */
	private TConnectionEndPoint getSelected(Vector<RadioButton> table) {

		for (RadioButton rb : table) {
			if (rb.isChecked()) {
				return (TConnectionEndPoint) rb.getTag();
			}
		}
		return null;
	}

	private View getView() {

		final LayoutInflater inflater = LayoutInflater.from(context);

		final View view = inflater.inflate(R.layout.connect_dialog, null);

		// The name header and its radio group are made visible only when both the terminal list
		// and the widget name are given.
		if (connStart != null && sourceWidgetName != null) {

			TextView v = (TextView) view.findViewById(R.id.element_1);
			v.setVisibility(View.VISIBLE);
			v.setText(sourceWidgetName);
			((RadioGroup) view.findViewById(R.id.left)).setVisibility(View.VISIBLE);

		}

		if (connEnd != null && destWidgetName != null) {
			TextView v = (TextView) view.findViewById(R.id.element_2);
			v.setVisibility(View.VISIBLE);
			v.setText(destWidgetName);
			((RadioGroup) view.findViewById(R.id.right)).setVisibility(View.VISIBLE);

		}

		final RadioGroup groupLeft = (RadioGroup) view.findViewById(R.id.left);
		final RadioGroup groupRight = (RadioGroup) view.findViewById(R.id.right);

		if (this.connStart != null) {
			for (int n = 0; n < this.connStart.size(); n++) {
				final RadioButton radioButton = new RadioButton(context);
				final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				radioButton.setLayoutParams(layoutParams);
				final String name = this.connStart.get(n).mTerminalPointName;
				radioButton.setText(name);
				radioButton.setTag(this.connStart.get(n));
				radioButton.setGravity(Gravity.CENTER);
				groupLeft.addView(radioButton);
				this.left.add(radioButton);
			}
		}

		if (this.connEnd != null) {
			for (int n = 0; n < this.connEnd.size(); n++) {
				final RadioButton radioButton = new RadioButton(context);
				final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER; 
				radioButton.setLayoutParams(layoutParams);
				final String name = this.connEnd.get(n).mTerminalPointName;
				radioButton.setText(name);
				radioButton.setTag(this.connEnd.get(n));
				radioButton.setGravity(Gravity.CENTER);
				groupRight.addView(radioButton);
				this.right.add(radioButton);
			}
		}

		return view;
	}

	@Override
	public void onStart(final Activity activity) {

	}

	@Override
	public void onResume(final Activity activity) {

	}

	@Override
	public void onRestart(final Activity activity) {

	}

	@Override
	public void onPause(final Activity activity) {

	}

	@Override
	public void onDestroy(final Activity activity) {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState, final Activity activity) {

	}

	@Override
	public void onStop(final Activity activity) {
		// Dismissing here triggers onDismiss, so labels are hidden and the listener removed when
		// the activity stops.
		this.dismiss();
	}

	@Override
	public void afterViews(final Activity activity) {

	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if (connStart != null) {
			for (TConnectionEndPoint tConnectionEndPoint : connStart) {
				TApp.getTApp().setVsible(tConnectionEndPoint.mLabelPoint, false);
			}
		}

		if (connEnd != null) {
			for (TConnectionEndPoint tConnectionEndPoint : connEnd) {
				TApp.getTApp().setVsible(tConnectionEndPoint.mLabelPoint, false);
			}
		}
		// Unregistering means the activity no longer calls back into this manager once the dialog
		// is gone.
		context.removeActivityLifeCycleCallbackListner(this);
	}

}
