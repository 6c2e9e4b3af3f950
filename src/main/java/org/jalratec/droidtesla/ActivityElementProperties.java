/*
 * Builds a preference screen for one circuit element's settings and, for an IC, for each of the
 * chip's inner parts too, then returns them all to native code when the user leaves. onCreate
 * reads native handles from the launching intent and fills allSettings with name/SettingsWidget
 * pairs. set() turns each pair into a titled category of editors. Back, or a touch the base class
 * does not consume, calls save(), which passes every native instance to
 * SettingsWidget.saveSettings in list order.
 */
package org.jalratec.droidtesla;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.jalratec.droidtesla.electronics.editors.Editor;
import org.jalratec.droidtesla.util.TLog;

/**
 * Activity for manipulating widget settings (electronic symbol resistor,
 * oscilator, source etc.) Activity is inflated from XML.
 */
public class ActivityElementProperties extends PreferenceActivity {

	public final static String PROPERTIES_ID = "PROPERTIES_ID";
	public final static String WIDGET_ID = "WIDGET_ID";
	public final static String WIDGET_NAME_ID = "WIDGET_NAME_ID";

	private long propertiesID;
	private long widgetID;
	private String widgetType = "";

	/**
	 * Order is significant: index 0 holds the element's main settings, and save() sends the native
	 * instances in exactly this order.
	 */
	private Vector<AllSettings> allSettings = new Vector<AllSettings>();

	private class AllSettings {
		String name;
		SettingsWidget settings;

		public AllSettings(String name, SettingsWidget settings) {
			this.name = name;
			this.settings = settings;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.element_properties_layout);

		// Add preferences from XML file:
		addPreferencesFromResource(R.xml.element_properties);

		Bundle extras = getIntent().getExtras();
		propertiesID = extras.getLong(ActivityElementProperties.PROPERTIES_ID);

		// -1 means the intent carried no widget ID, which skips the IC branch even when the type
		// string matches.
		widgetID = extras.getLong(ActivityElementProperties.WIDGET_ID, -1);
		widgetType = extras.getString(ActivityElementProperties.WIDGET_NAME_ID,
				"");

		// If initialization for IC:
		
		if (widgetID!=-1 && getResources().getString(
				R.string.ic).equals(widgetType)) {

			int chipPropCount = TApp.getTApp().chipPropertiesCount(widgetID);
			for (int i = 0; i < chipPropCount; i++) {
				TLog.d("", " NAME=" + TApp.getTApp().chipPropertiesName(widgetID, i));
				TApp.getTApp().chipProperties(widgetID, i);
				allSettings.add(new AllSettings(TApp.getTApp().chipPropertiesName(widgetID, i),
						new SettingsWidget(TApp.getTApp().chipProperties(widgetID, i))));
			}

			// natrual sorting
			Collections.sort(allSettings, new AlphanumComparatorIC555());

			// Inserted after sorting so the main settings stay at index 0 whatever their name
			// sorts to.
			allSettings.add(0, new AllSettings(widgetType, new SettingsWidget(
					propertiesID)));

		} else {

			// allSettings[0] must always be main setting!
			allSettings.add(0, new AllSettings(widgetType, new SettingsWidget(
					propertiesID)));

		}

		set();

	}

	/**
	 * Natural (alphanumeric) ordering of setting names.
	 */
	public class AlphanumComparatorIC555 implements Comparator<AllSettings> {
		private final boolean isDigit(char ch) {
			// 48 to 57 are the ASCII codes of '0' to '9'.
			return ch >= 48 && ch <= 57;
		}

		/**
		 * Returns the longest run starting at marker that is all digits or all non-digits. With
		 * "R12b" and marker 1 it returns "12". Requires marker < slength.
		 */
		private final String getChunk(String s, int slength, int marker) {
			StringBuilder chunk = new StringBuilder();
			char c = s.charAt(marker);
			chunk.append(c);
			marker++;
			if (isDigit(c)) {
				while (marker < slength) {
					c = s.charAt(marker);
					if (!isDigit(c))
						break;
					chunk.append(c);
					marker++;
				}
			} else {
				while (marker < slength) {
					c = s.charAt(marker);
					if (isDigit(c))
						break;
					chunk.append(c);
					marker++;
				}
			}
			return chunk.toString();
		}

		@Override
		public int compare(AllSettings o1, AllSettings o2) {

			String s1 = o1.name;
			String s2 = o2.name;

			int thisMarker = 0;
			int thatMarker = 0;
			int s1Length = s1.length();
			int s2Length = s2.length();

			while (thisMarker < s1Length && thatMarker < s2Length) {
				String thisChunk = getChunk(s1, s1Length, thisMarker);
				thisMarker += thisChunk.length();

				String thatChunk = getChunk(s2, s2Length, thatMarker);
				thatMarker += thatChunk.length();

				int result = 0;
				// If both chunks contain numeric characters, sort them
				// numerically
				if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
					// Simple chunk comparison by length.
					int thisChunkLength = thisChunk.length();
					// Equal-length digit runs fall through to a per-character check. A longer run
					// counts as larger, so "10" vs "9" gives 1 and R10 sorts after R9.
					result = thisChunkLength - thatChunk.length();
					// If equal, the first different number counts
					if (result == 0) {
						for (int i = 0; i < thisChunkLength; i++) {
							result = thisChunk.charAt(i) - thatChunk.charAt(i);
							if (result != 0) {
								break;
							}
						}
					}
				} else {
					// Text chunks, or one text and one digit chunk, compare by char code, so case
					// matters and digits sort before letters.
					result = thisChunk.compareTo(thatChunk);
				}

				if (result != 0)
					return result;
			}

			// Reached when all compared chunks were equal, so the name that ran out first sorts
			// first: "R1" before "R1a".
			return s1Length - s2Length;
		}
	}

	private void setPrefs(ArrayList<Editor> items, PreferenceGroup prefs) {
		for (Editor editor : items)
			prefs.addPreference(editor.getPreference(this));
		// Second pass because findPreference can only resolve a key once every editor's preference
		// has been added to the group.
		for (Editor editor : items) {
			if (!TextUtils.isEmpty(editor.getDependency()))
				prefs.findPreference(editor.getPropertyName()).setDependency(
						editor.getDependency());
		}
	}

	private void set() {

		// Relies on R.xml.element_properties defining a PreferenceScreen under this key.
		PreferenceScreen screen = (PreferenceScreen) this
				.findPreference("root_preference_screen");

		for (AllSettings all : allSettings) {

			PreferenceCategory category = new PreferenceCategory(this);

			screen.addPreference(category);
			category.setTitle(all.name);
			setPrefs(all.settings.createEditors(), category);

		}

	}

	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK)
			save();
		return super.onKeyDown(code, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = super.onTouchEvent(event);
		// Only a touch the base class left unhandled saves and closes the screen.
		if (!res) {
			save();
			finish();
			res = true;
		}
		return res;
	}

	private void save() {

		// Save settings for the whole chip or the main properties.

		if (!allSettings.isEmpty()) {
			long[] prop = new long[allSettings.size()];
			for (int i = 0; i < allSettings.size(); ++i) {
				prop[i] = allSettings.get(i).settings.getNativeInstance();
			}
			// Clearing makes later calls no-ops, so a back press followed by a touch saves once.
			allSettings.clear();
			SettingsWidget.saveSettings(prop);
		}

	}

}
