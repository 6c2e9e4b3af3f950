/*
 * A dialog preference for editing a number together with a unit chosen from UnitMeasurement.UNITS.
 * The owner seeds it with initProperty and may call setSettings, setInputType and setUnit before
 * the dialog opens. onBindDialogView fills the EditText and spinner from that state, and the
 * spinner listener tracks the chosen index in selected. On OK, onDialogClosed parses the text,
 * writes value and unit symbol through the Settings object, then refreshes the summary. When the
 * preference is not persistent, value and unit are parcelled across instance-state saves.
 */
package org.jalratec.droidtesla.electronics.editors;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.engine.UnitMeasurement;
import org.jalratec.droidtesla.util.TLog;

public class PreferenceEditFormattedNumber extends DialogPreference implements
		AdapterView.OnItemSelectedListener
{
	/**
	 * doSet calls toString on this unconditionally, so initProperty must run before the dialog is
	 * bound.
	 */
	private Double mValue = null;
	private UnitMeasurement mValueUnit = null;
	public int resourceIDtitle;
	private EditText editor;
	private Spinner spinnerUnit;
	private TextView summary;
	private Settings mSettingsWriter;
	private View mView;
	/**
	 * Applied to the EditText on every dialog bind; stays TYPE_NULL unless setInputType is called
	 * first.
	 */
	private int mInputType = InputType.TYPE_NULL;
	/**
	 * Index into UnitMeasurement.UNITS of the unit shown in the spinner; set by initUnitSpinner
	 * and onItemSelected, read when OK is pressed.
	 */
	private int selected;
	/**
	 * Suffix appended after every unit symbol, both in the spinner labels and in the summary;
	 * empty by default.
	 */
	private String unitString;

	public PreferenceEditFormattedNumber(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		unitString = "";
		setDialogLayoutResource(R.layout.tesla_value_editor);
	}

	public PreferenceEditFormattedNumber(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		unitString = "";
		setDialogLayoutResource(R.layout.tesla_value_editor);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		editor = (EditText) view.findViewById(R.id.editor);
		spinnerUnit = (Spinner) view.findViewById(R.id.spinner_unit);
		// Runs after both views are looked up because doSet writes into the editor and the
		// spinner.
		doSet();
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		mView = view;
		if (mView == null)
			return;
		// Kept in a field so later value changes can update the summary text directly.
		summary = (TextView) mView
				.findViewById(android.R.id.summary);
		if (summary == null)
			return;
		// Lets long summaries and titles wrap instead of being cut to one line.
		summary.setMaxLines(1000);
		TextView title = (TextView) mView.findViewById(android.R.id.title);
		title.setSingleLine(false);
		setSummaryText();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			try
			{
				// Blank text becomes 0. Non-numeric text throws NumberFormatException, which the
				// catch below logs, so nothing is written and the old value stays.
				Double newValue = getDoubleValue();
				UnitMeasurement newUnit = UnitMeasurement.UNITS
						.elementAt(selected);
				// The fields change only after this write returns, which keeps them in step with
				// the stored setting when the write throws.
				mSettingsWriter.writeFormattedValue(getKey(), newValue,
						newUnit.getUnitOfMeasurement());
				mValue = newValue;
				mValueUnit = newUnit;
				setSummaryText();
				// Makes the framework rebind the preference row so the refreshed summary is
				// displayed.
				notifyChanged();
			}
			catch (Exception ex)
			{
				TLog.e(ex);
			}
		}
	}

	public void setSettings(Settings writter)
	{
		mSettingsWriter = writter;
	}

	public void setInputType(int inputType)
	{
		mInputType = inputType;
	}

	@Override
	protected void showDialog(Bundle state)
	{
		super.showDialog(state);
	}

	public void initProperty(double value, UnitMeasurement unit)
	{
		mValue = value;
		mValueUnit = unit;
		setSummaryText();
	}

	public void setUnit(String unit)
	{
		unitString = unit;
	}

	private void doSet()
	{
		initUnitSpinner(mValueUnit);
		editor.setInputType(mInputType);
		editor.setText(mValue.toString());
		setSummaryText();
	}

	private void setSummaryText()
	{
		// A summary set from outside takes precedence; the computed text only fills an empty one,
		// e.g. value 4.7 with unit symbol k and suffix Ω reads "4.7 kΩ".
		if (TextUtils.isEmpty(getSummary()))
		{
			// Before initProperty, or before the row has been bound, there is nothing to show yet.
			if (summary != null && mValueUnit != null)
			{
				summary.setText(mValue.toString() + " " + mValueUnit.getUnitOfMeasurement()
						+ unitString);
				summary.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds one label per UNITS entry, in order, so spinner positions equal UNITS indices. If no
	 * entry equals selectedUnit, selected keeps its previous value, which is 0 on first use.
	 */
	public void initUnitSpinner(UnitMeasurement selectedUnit)
	{
		spinnerUnit.setOnItemSelectedListener(this);
		Vector<UnitMeasurementLabel> labels = new Vector<UnitMeasurementLabel>();
		int i = 0;
		for (UnitMeasurement unit : UnitMeasurement.UNITS)
		{
			labels.add(new UnitMeasurementLabel(unit.getUnitOfMeasurement() + unitString));
			if (unit.equals(selectedUnit))
			{
				selected = i;
				spinnerUnit.setSelection(i);
			}
			i++;
		}
		ArrayAdapter<UnitMeasurementLabel> unitAdapter = new ArrayAdapter<UnitMeasurementLabel>(
				getContext(), android.R.layout.simple_spinner_item, labels);
		unitAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUnit.setAdapter(unitAdapter);
		// Selection is applied again after setAdapter so it refers to the new label list.
		spinnerUnit.setSelection(selected);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Only records the index; the unit is written when the dialog closes with OK.
		selected = position;
	}

	public Object savePropertyChange()
	{
		if (editor != null && spinnerUnit == null)
		{
			return null;
		} else
		{
			return null;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	public Double getDoubleValue()
	{
		// Double.valueOf ignores surrounding spaces and accepts forms such as 1e3, which gives
		// 1000.0; the editor must already be bound.
		String valueText = editor.getText().toString();
		return (valueText.trim().length() == 0) ? (double) 0 : Double
				.valueOf(valueText);
	}

	/**
	 * SavedState, a subclass of {@link BaseSavedState}, will store the state of
	 * this preference
	 */
	private static class SavedState extends BaseSavedState
	{

		Double valueNew;
		String unit;

		public SavedState(Parcel source)
		{
			super(source);
			// Reads must follow writeToParcel's order: value, then unit symbol.
			valueNew = source.readDouble();
			unit = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeDouble(valueNew);
			dest.writeString(unit);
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
		myState.valueNew = mValue;
		// The unit is parcelled as its symbol and turned back into a UnitMeasurement by getUnit on
		// restore; mValueUnit must be non-null here.
		myState.unit = mValueUnit.getUnitOfMeasurement();
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The exact class check means only a state built by this class is unpacked; anything else
		// goes to the superclass unchanged.
		if (state == null || !state.getClass().equals(SavedState.class))
		{
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		mValue = myState.valueNew;
		mValueUnit = UnitMeasurement.getUnit(myState.unit);
	}

	static public class UnitMeasurementLabel
	{

		String label;

		public UnitMeasurementLabel(String label)
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			return label;
		}

	}

}
