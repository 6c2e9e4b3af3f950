package org.jalratec.droidtesla.electronics.editors;

import android.content.Context;
import android.preference.Preference;
import android.text.InputType;

import org.jalratec.droidtesla.engine.UnitMeasurement;
import org.w3c.dom.Element;

/**
 * Builds the preference for one property element: "seekbar" gives a PreferenceEditSeekBar, any
 * other editor a PreferenceEditFormattedNumber. Both write through the owning Settings.
 */
public class Editor {

	private final Element mProperty;
	private final Settings mSettings;
	private Preference mPreference;

	public Editor(Element property, Settings settings) {
		mProperty = property;
		mSettings = settings;
	}

	/**
	 * Created on the first call; later calls return the same preference.
	 */
	public Preference getPreference(Context context) {
		if (mPreference == null) {
			if ("seekbar".equals(mProperty.getAttribute("editor"))) {
				PreferenceEditSeekBar p = new PreferenceEditSeekBar(context, null);
				p.setMax(Integer.parseInt(mProperty.getAttribute("max")));
				p.setSettings(mSettings);
				mPreference = p;
			} else {
				PreferenceEditFormattedNumber p = new PreferenceEditFormattedNumber(context, null);
				p.setUnit(mProperty.getAttribute("symbol"));
				p.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED);
				p.setSettings(mSettings);
				mPreference = p;
			}
			mPreference.setKey(getPropertyName());
			mPreference.setTitle(mProperty.getAttribute("title"));
			update();
		}
		return mPreference;
	}

	public String getPropertyName() {
		return mProperty.getAttribute("key");
	}

	/**
	 * The key this property depends on, or "" for none.
	 */
	public String getDependency() {
		return mProperty.getAttribute("dependency");
	}

	/**
	 * Shows the value the property element holds now.
	 */
	public void update() {
		String value = mProperty.getAttribute("value");
		if (mPreference instanceof PreferenceEditSeekBar) {
			((PreferenceEditSeekBar) mPreference).initProperty(Integer.parseInt(value),
					mProperty.getAttribute("symbol"));
		} else {
			((PreferenceEditFormattedNumber) mPreference).initProperty(Double.parseDouble(value),
					UnitMeasurement.getUnit(mProperty.getAttribute("unit")));
		}
	}
}
