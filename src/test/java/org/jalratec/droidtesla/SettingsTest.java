/*
 * Drives the preference screens under Robolectric. Each test builds ActivityPreference or
 * ActivityElementProperties from an intent, opens one preference's dialog with open, changes the
 * dialog's views, confirms with ok and then sends Back. Both helpers idle the main looper after
 * their click, so the work the click posts has run before the next assertion. Settings are checked
 * in the workspace properties XML that workspaceFile reads back, and element properties through
 * TApp.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.jalratec.droidtesla.electronics.ElementFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Handed straight to onKeyDown by every test, so the activity's own Back handling runs without
     * going through key dispatch.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Clicks the preference as if from the root screen, then idles the main looper so the dialog
     * is up, and returns the newest dialog; the cast fails if that dialog is not an AlertDialog.
     */
    private static AlertDialog open(PreferenceActivity a, String key) {
        a.findPreference(key).performClick(a.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button and idles, so whatever the button's listener posts has finished
     * before the caller asserts.
     */
    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole file again on each call, so it shows what has been written at that moment;
     * it throws if the file does not exist yet.
     */
    private static String workspaceFile() throws Exception {
        return Files.readString(new File(TApp.getTApp().dirSetings(), "workspace_properties_v4.xml").toPath());
    }

    @Test
    public void settingsEditsASeekBarAndSavesOnBack() throws Exception {
        // The intent is the one MainMenuTest.click gives for the SETTINGS entry, so this also
        // checks which screen that entry opens.
        ActivityPreference a = Robolectric.buildActivity(ActivityPreference.class, MainMenuTest.click(MainMenuTest.start(), MainMenuTest.SETTINGS)).setup().get();
        assertEquals("Time step", a.findPreference("spice_time_step").getTitle());
        AlertDialog d = open(a, "spice_simulation_speed");
        ((SeekBar) d.findViewById(R.id.seek_size_in_px)).setProgress(137);
        // OK alone already writes the file, but the check below only looks for some entry with
        // value 100 and does not tie it to the speed key.
        ok(d);
        assertTrue(workspaceFile().contains("value=\"100\""));

        // Only after Back is the speed key itself checked, and it holds 125 rather than the 137
        // set on the bar, so the stored value is not the raw progress.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(workspaceFile().matches("(?s).*key=\"spice_simulation_speed\"[^>]*value=\"125\".*"));
    }

    @Test
    public void themesOpenTheThemeSettingsWhereOnlyCustomEnablesTheEditors() throws Exception {
        // Built from the intent that the THEMES entry of the main menu produces; it lands on the
        // settings_general screen, not on a separate theme screen.
        ActivityPreference a = Robolectric.buildActivity(ActivityPreference.class, MainMenuTest.click(MainMenuTest.start(), MainMenuTest.THEMES)).setup().get();
        assertEquals("settings_general", a.getPreferenceScreen().getKey());
        Preference background = a.findPreference("theme_background_brightness");
        // The brightness editor starts disabled under the current theme.
        assertFalse(background.isEnabled());

        open(a, "theme");
        // Picking the item at index 2 enables the editor, and the one at index 1 below disables it
        // again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Without this idle the listener's change would not yet have reached isEnabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(background.isEnabled());

        open(a, "theme");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(background.isEnabled());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // The value is still saved on Back even though its editor is disabled at that point.
        assertTrue(workspaceFile().matches("(?s).*key=\"theme_background_brightness\"[^>]*value=\"250\".*"));
    }

    @Test
    public void elementPropertiesWriteTheWidgetsValueAndMarkTheProjectModified() {
        TApp app = TApp.getTApp();
        // A fresh document makes the resistor the first widget, and the test relies on it getting
        // id 1 for getProperties(1) and WIDGET_ID.
        app.startNewInvodeAndWait(true);
        app.addWidget(ElementFactory.getElement("Resistor"), 100, 100);
        Intent i = new Intent(app, ActivityElementProperties.class)
                .putExtra(ActivityElementProperties.PROPERTIES_ID, app.getProperties(1))
                .putExtra(ActivityElementProperties.WIDGET_ID, 1L)
                .putExtra(ActivityElementProperties.WIDGET_NAME_ID, ElementFactory.getElementName(app.getWidgetType(1)));

        ActivityElementProperties a = Robolectric.buildActivity(ActivityElementProperties.class, i).setup().get();
        AlertDialog d = open(a, "resistance");
        ((EditText) d.findViewById(R.id.editor)).setText("2.2");
        ((Spinner) d.findViewById(R.id.spinner_unit)).setSelection(2);
        // Unit index 2 is the entry read back below as uΩ.
        ok(d);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // Back from the element screen marks the project as modified.
        assertTrue(app.isProjectModified());

        // A second activity built from the same intent shows the value and unit that the first one
        // wrote.
        a = Robolectric.buildActivity(ActivityElementProperties.class, i).setup().get();
        d = open(a, "resistance");
        assertEquals("2.2", ((EditText) d.findViewById(R.id.editor)).getText().toString());
        assertEquals("uΩ", ((Spinner) d.findViewById(R.id.spinner_unit)).getSelectedItem().toString());
        ((EditText) d.findViewById(R.id.editor)).setText("2,2x");
        // Text that does not parse as a number, with a comma and a trailing letter, is confirmed
        // here.
        ok(d);
        // Reopening the editor still shows 2.2, so the invalid text was not kept.
        assertEquals("2.2", open(a, "resistance").<EditText>findViewById(R.id.editor).getText().toString());
    }
}
