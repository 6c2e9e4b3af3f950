/*
 * A dialog preference that edits an integer with a seek bar, snapping values down to steps of
 * MINIMAL. The owner calls setSettings, setMax and initProperty; onBindDialogView wires the bar
 * and the size label, and onProgressChanged shows the snapped value while the user drags. On OK,
 * onDialogClosed writes the snapped value through Settings and refreshes the summary, and
 * setPropertyValue updates the value from outside. Bar and label are synced only once the dialog
 * views exist, and non-persistent instances parcel value and max.
 */
package org.jalratec.droidtesla.electronics.editors;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.util.TLog;

public class PreferenceEditSeekBar extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private Integer value = 0;
	/**
	 * Step size: stored and shown values are whole multiples of this, rounded down.
	 */
	private static final int MINIMAL = 25;
	private TextView summary;
	private Settings mSettingsWriter;
	private TextView size;
	private SeekBar seek;
	/**
	 * Applied to the seek bar on every dialog bind, so setMax takes effect the next time the
	 * dialog opens.
	 */
	private Integer max = 0;
	private String unitString = "";

	public PreferenceEditSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDialogLayoutResource(R.layout.seekbar_editor);
	}

	public PreferenceEditSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setDialogLayoutResource(R.layout.seekbar_editor);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		size = (TextView) view.findViewById(R.id.size_in_px);
		seek = (SeekBar) view.findViewById(R.id.seek_size_in_px);
		seek.setOnSeekBarChangeListener(this);
		// Max is set before progress because the bar clamps progress to its max; a value of 150
		// against the default max of 0 would otherwise be lost.
		seek.setMax(max);
		setProgress();
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		if (view == null)
			return;
		summary = (TextView) view.findViewById(android.R.id.summary);
		if (summary == null)
			return;
		summary.setMaxLines(1000);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setSingleLine(false);
		setSummaryText();
	}

	private void setSummaryText()
	{
		if (TextUtils.isEmpty(getSummary()))
		{
			if (summary != null && unitString != null)
			{
				// With value 150 and unitString px the summary reads "150 px".
				summary.setText(value.toString() + " " + unitString);
				summary.setVisibility(TextView.VISIBLE);
			}
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		try
		{
		if (positiveResult)
		{
			// Rounds down to a multiple of MINIMAL, e.g. progress 137 becomes 125.
			int snapped = (seek.getProgress() / MINIMAL) * MINIMAL;
			// Written before value changes, so if the write throws, value is untouched and the
			// catch resets the bar to it.
			mSettingsWriter.writeSeekBarValue(getKey(), snapped);
			value = snapped;
		}
		// Also runs on cancel, returning the label to the stored value after any dragging.
		size.setText(value.toString());
		setSummaryText();
		if (positiveResult)
		{
			notifyChanged();
			Log.d("", "notifyChanged " + this);
		}
		}
		catch (Exception ex)
		{
			TLog.e(ex);
			// On failure the bar and label fall back to the last stored value.
			setProgress();
		}
	}

	public void setSettings(Settings writter)
	{
		mSettingsWriter = writter;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public void initProperty(int v, String unitString)
	{
		value = v;
		// seek stays null until the dialog has been bound once, so the bar is synced only when it
		// exists.
		if (seek != null)
			setProgress();
		this.unitString = unitString;
		setSummaryText();
	}

	public void setPropertyValue(Object o)
	{
		// Expects an Integer; any other type throws ClassCastException to the caller.
		value = (Integer) o;
		if (seek != null)
			setProgress();
		setSummaryText();
	}

	private void setProgress()
	{
		// Needs both seek and size to have been bound.
		seek.setProgress(value);
		size.setText(value.toString());
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean user)
	{
		// Integer division rounds down, e.g. progress 99 is shown as 75; the bar's own progress is
		// left where the user put it.
		int progressN = (progress / MINIMAL ) * MINIMAL;
		// Only user drags update the label, since programmatic changes come through setProgress,
		// which already sets it.
		if (user)
			size.setText(progressN + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
	}

	/**
	 * SavedState, a subclass of {@link BaseSavedState}, will store the state of
	 * this preference
	 */
	private static class SavedState extends BaseSavedState
	{

		int value;
		int max;

		public SavedState(Parcel source)
		{
			super(source);
			// Reads follow writeToParcel's order: value, then max.
			value = source.readInt();
			max = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
			dest.writeInt(max);
		}

		public SavedState(Parcelable superState)
		{
			super(superState);
		}

		public static final Parcelable.Creator<SavedState> CREATOR =
				new Parcelable.Creator<SavedState>() {
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}

					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				};

	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		if (isPersistent())
		{
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.value = value;
		myState.max = max;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The exact class check means a state from another class is handed to the superclass as
		// is.
		if (state == null || !state.getClass().equals(SavedState.class))
		{
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		value = myState.value;
		max = myState.max;
		// If the dialog is currently bound, the restored value is pushed into its views.
		if (seek != null)
			setProgress();
	}

}
