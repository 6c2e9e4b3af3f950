/*
 * Builds the settings screens from an XML resource, then adds preferences generated by SettingsApp
 * editor lists to the spice, animation and general screens, plus a theme category on the general
 * screen. The theme editors are enabled only while the custom theme is selected, both at start and
 * whenever the theme choice changes. The SHOW_THEME extra opens straight on the general screen,
 * and settings are saved through SettingsApp when back is pressed.
 */
package org.jalratec.droidtesla;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.jalratec.droidtesla.electronics.editors.Editor;

public class ActivityPreference extends PreferenceActivity {

	public final static String SHOW_THEME = "open_theme";
	
	private SettingsApp settings = new SettingsApp(this);
	
    private ArrayList<Editor> mThemeEditors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.tesla_settings);
		
		setSpice();
		setWorkspace();
		setAnimation();
		if (getIntent().getBooleanExtra(SHOW_THEME, false))
			setPreferenceScreen((PreferenceScreen)findPreference("settings_general"));
	}

    /**
     * Adds every editor's preference first and sets dependencies in a second pass, so each
     * preference is already in the group when findPreference looks it up by its property name.
     */
    private void setPrefs(ArrayList<Editor> categoryEditors, PreferenceGroup group) {

        for(Editor e : categoryEditors) {
        	group.addPreference(e.getPreference(this));
        }
        
        for(Editor e : categoryEditors) {   // add dependency of preference if exist.
	   		 if(!TextUtils.isEmpty(e.getDependency())) {
	   			 group.findPreference(e.getPropertyName()).setDependency(e.getDependency());
	   		 }
	   	}
    }
    
	private void setSpice() {
		PreferenceScreen screen = (PreferenceScreen)findPreference("settings_spice");
		ArrayList<Editor> categoryEditors = settings.createSpiceEditors();
		setPrefs(categoryEditors, screen);
	}
	
	private void setAnimation() {
		PreferenceScreen screen = (PreferenceScreen)findPreference("settings_current_animations");
		ArrayList<Editor> categoryEditors = settings.createAnimationEditors();
		setPrefs(categoryEditors, screen);
	}
	
	private void setWorkspace() {
		PreferenceScreen screen = (PreferenceScreen)findPreference("settings_general");
		ArrayList<Editor> categoryEditors = settings.createWorkspaceEditors();
		setPrefs(categoryEditors, screen);
		
		// Theme editors are enabled only when the custom theme is selected.
		Preference themePref = screen.findPreference("theme");
		themePref.setOnPreferenceChangeListener(new ThemeListener());
		
		PreferenceCategory themePreference = new PreferenceCategory(this);
		themePreference.setKey("theme_preference_category");
		themePreference.setTitle(R.string.theme);
		
		screen.addPreference(themePreference);
		mThemeEditors =settings.createThemeEditors();
		setPrefs(mThemeEditors, themePreference);
		// Initial enabled state comes from the stored theme value, so reopening with the custom
		// theme keeps its editors editable.
		String value = settings.readArrayValue("theme");
		boolean enable = false;
		if("theme_custom".equals(value)) {
			enable = true;
		}
		for(Editor e : mThemeEditors) {
			e.getPreference(this).setEnabled(enable);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
        	settings.saveSettings();
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	 /**
	  * Dark and light reload the theme at once and disable the theme editors; custom enables them.
	  * Every editor is refreshed, and returning true lets the new choice be stored.
	  */
	 private class ThemeListener implements Preference.OnPreferenceChangeListener  {
		 
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String value = (String)newValue;
				
				boolean changeTheme = false;
				if("theme_dark".equals(value)) {
					settings.relaodTheme(value);
				} else if("theme_light".equals(newValue)) {
					settings.relaodTheme(value);
				} else if("theme_custom".equals(value)) {
					changeTheme = true;
				}

	        	for(Editor e : mThemeEditors) {
	        		e.getPreference(ActivityPreference.this).setEnabled(changeTheme);
					e.update();
	        	}
		        return true;
			}
		 
	 }
}
