/*
 * Tests the main menu activity from a first start in which the EULA is accepted, pressing its
 * eleven image buttons by their child index in the main layout. start, click and workspace are
 * static, so the other test classes reuse them. start grants storage read permission, accepts the
 * EULA dialog and idles the looper. click performs a button's click and returns the intent the
 * menu started, or null if it started none. Tests check the launched intents and their extras, the
 * dialogs shown and the preferences written, and some pass an intent on to a workspace activity to
 * follow the flow further.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.util.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's buttons, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The values are child indexes inside main_layout, which click passes to getChildAt, so they
     * must follow the order of the layout's children.
     */
    static final int ABOUT = 0, ACCOUNT = 2, ONLINE = 9, WHAT_NEW = 1, SETTINGS = 3, EXAMPLES = 4, THEMES = 5, NEW_PROJECT = 6, NEW_CHIP = 7,
            MY_PROJECTS = 8, BACK = 10;

    /**
     * A fresh test instance builds this field, so every test starts from a new first start with
     * the EULA accepted.
     */
    private final ActivityMain main = start();

    /** The app's first start: the user accepts the EULA. */
    static ActivityMain start() {
        // The permission is granted before the activity is built, so the activity starts with
        // storage read permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The first dialog on a first start is the EULA, and its positive button accepts it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The workspace as "Back to workspace" shows it after the app's start. */
    static ActivityController<ActivityWorkspace> backToWorkspace() {
        // The workspace is built from the BACK button's intent, and whatever it launches while
        // being created is cleared so callers see only the launches they trigger.
        ActivityController<ActivityWorkspace> controller = Robolectric.buildActivity(ActivityWorkspace.class, click(start(), BACK)).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    static Intent click(ActivityMain main, int button) {
        ((AbsoluteLayout) main.findViewById(R.id.main_layout)).getChildAt(button).performClick();
        // getNextStartedActivity removes the intent it returns, and gives null when the click
        // started nothing, which tests use to tell a refused button from a launch.
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent click(int button) {
        return click(main, button);
    }

    static ActivityWorkspace workspace(Intent intent) {
        // A null intent builds the workspace with no extras.
        return Robolectric.buildActivity(ActivityWorkspace.class, intent).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void startCopiesFilesAndDrawsElevenButtons() {
        AbsoluteLayout layout = main.findViewById(R.id.main_layout);
        // The count of children matches the eleven constants, and each child is an ImageView.
        assertEquals(11, layout.getChildCount());
        for (int i = 0; i < 11; i++) {
            assertTrue(layout.getChildAt(i) instanceof ImageView);
        }
        assertNotNull(layout.getBackground());
        // The start caches the vertical background as a file in the files directory, and copies
        // the settings files and one element definition into the settings directory.
        assertTrue(new File(main.getFilesDir(), ActivityMain.VERTIKAL_BACKGROUND_CASH).exists());
        File settings = TApp.getTApp().dirSetings();
        for (String f : new String[]{"workspace_properties_v4.xml", "theme_black_v4.xml", "theme_white_v4.xml",
                "current_animations_properties_v4.xml", "elements/Resistor.xml"}) {
            assertTrue(f, new File(settings, f).exists());
        }
        // Both the subcircuit and the download folders exist as directories after the start.
        assertTrue(new File(main.getFilesDir(), Util.SUBCIRCUITS_FILE).isDirectory());
        assertTrue(new File(main.getFilesDir(), Util.DOWNLOAD_FILE).isDirectory());
        assertEquals("5.0", Util.instance().VERSION);
        assertFalse(Util.TIME_EXPIRED.isEmpty());
    }

    @Test
    public void eulaIsAcceptedOnceThenWhatsNewShowsOncePerVersion() {
        // Accepting the EULA stores eula.accepted in the private "eula" preferences.
        assertTrue(main.getSharedPreferences("eula", Activity.MODE_PRIVATE).getBoolean("eula.accepted", false));
        // The second start shows What's new; once it is confirmed, a third start shows no new
        // dialog, so the latest dialog is still the same object.
        Robolectric.buildActivity(ActivityMain.class).setup();
        AlertDialog whatsNew = latestDialog();
        assertEquals(main.getString(R.string.what_is_new), shadowOf(whatsNew).getTitle());
        whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertSame(whatsNew, latestDialog());

        // Clearing those preferences brings the EULA back on the next start, and refusing it
        // finishes the activity.
        main.getSharedPreferences("eula", Activity.MODE_PRIVATE).edit().clear().commit();
        ActivityMain refused = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(main.getString(R.string.eula_title), shadowOf(latestDialog()).getTitle());
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aboutAndWhatsNewShowDialogs() {
        click(ABOUT);
        assertEquals(main.getString(R.string.app_name), shadowOf(latestDialog()).getTitle());
        // The About dialog is titled with the app name, and its message includes the version text
        // 5.0.
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("5.0"));
        click(WHAT_NEW);
        assertEquals(main.getString(R.string.what_is_new), shadowOf(latestDialog()).getTitle());
        // What's new shows a custom view whose label_file text is not blank.
        TextView text = latestDialog().findViewById(R.id.label_file);
        assertFalse(text.getText().toString().trim().isEmpty());
    }

    @Test
    public void settingsAndThemesOpenPreferences() {
        Intent settings = click(SETTINGS);
        assertEquals(ActivityPreference.class.getName(), settings.getComponent().getClassName());
        // Settings and Themes both launch ActivityPreference; they differ only in SHOW_THEME,
        // which is absent for Settings and true for Themes.
        assertFalse(settings.hasExtra(ActivityPreference.SHOW_THEME));
        Intent themes = click(THEMES);
        assertEquals(ActivityPreference.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.getBooleanExtra(ActivityPreference.SHOW_THEME, false));
    }

    @Test
    public void examplesOpenTheChosenExample() {
        Intent intent = click(EXAMPLES);
        // Examples go through the workspace, which gets EXAMPLE under REQUEST_TO_OPEN_OR_START and
        // starts ActivityExamples for a result with request code 200.
        assertEquals("EXAMPLE", intent.getStringExtra("REQUEST_TO_OPEN_OR_START"));
        ActivityWorkspace workspace = workspace(intent);
        ShadowActivity.IntentForResult chooser = shadowOf(workspace).getNextStartedActivityForResult();
        assertEquals(ActivityExamples.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(200, chooser.requestCode);
        ActivityExamples examples = Robolectric.buildActivity(ActivityExamples.class, chooser.intent).setup().get();
        ListView list = examples.getListView();
        int row = 0;
        // The loop walks rows until it reaches the example's name, giving the position to click.
        while (!WorkspaceTest.EXAMPLE.equals(list.getItemAtPosition(row)))
            row++;
        list.performItemClick(null, row, row);
        // Handing the chooser's result back makes the workspace load that example as the project,
        // flagged as made from an example and holding at least one element.
        shadowOf(workspace).receiveResult(chooser.intent, shadowOf(examples).getResultCode(), shadowOf(examples).getResultIntent());
        TFile project = TApp.getTApp().getProjectFile();
        assertEquals(WorkspaceTest.EXAMPLE, project.getName());
        assertTrue(project.isMadeFromExample());
        assertTrue(TApp.getTApp().circuitSize() > 0);
    }

    @Test
    public void cancelledChooserClosesTheWorkspace() {
        ActivityWorkspace workspace = workspace(click(EXAMPLES));
        shadowOf(workspace).receiveResult(shadowOf(workspace).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(workspace.isFinishing());
    }

    @Test
    public void myProjectsOpenTheChosenFile() throws Exception {
        // The project is written straight into the files directory, as a 5.0 circuit with one
        // resistor widget.
        File file = new File(main.getFilesDir(), "mine.xml");
        try (FileWriter w = new FileWriter(file)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project tesla_version=\"5.0\" type=\"circuit\">\n"
                    + "<widget id=\"1\" type=\"Resistor\" ic=\"\" x=\"10\" y=\"10\"/>\n</project>\n");
        }
        ActivityWorkspace workspace = workspace(click(MY_PROJECTS));
        ShadowActivity.IntentForResult chooser = shadowOf(workspace).getNextStartedActivityForResult();
        assertEquals(ActivityFileManager.class.getName(), chooser.intent.getComponent().getClassName());
        // My projects opens the file manager in NOTING mode; the -1 default makes a missing extra
        // fail the comparison.
        assertEquals(TFileAction.NOTING.getVal(), chooser.intent.getIntExtra("FILE_ACTION", -1));
        // The file manager's answer is built by hand, since the workspace needs only the path
        // extra.
        shadowOf(workspace).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT", file.getAbsolutePath()));
        assertEquals(file.getAbsolutePath(), TApp.getTApp().getProjectFile().getAbsolutePath());
        assertEquals(1, TApp.getTApp().circuitSize());
    }

    @Test
    public void newProjectStartsACircuitOrAsksTheWorkspace() {
        // With no widgets in the project, New project starts a circuit and sends no request extra;
        // once a resistor is added, it passes NEW_CIRCUIT instead.
        TApp.getTApp().startNewInvodeAndWait(false);
        Intent intent = click(NEW_PROJECT);
        assertTrue(TApp.getTApp().isCircuit());
        assertNull(intent.getStringExtra("REQUEST_TO_OPEN_OR_START"));
        TApp.getTApp().addWidget(ElementFactory.getElement("Resistor"), 1, 1);
        assertEquals("NEW_CIRCUIT", click(NEW_PROJECT).getStringExtra("REQUEST_TO_OPEN_OR_START"));
    }

    @Test
    public void newChipShowsInfoUntilTicked() {
        // The first press shows an info dialog and starts nothing; ticking "do not show again" and
        // confirming stores create_subcircuit_info. It also makes the project a non-circuit and
        // opens the workspace.
        assertNull(click(NEW_CHIP));
        AlertDialog info = latestDialog();
        ((CheckBox) info.findViewById(R.id.checkBoxDoNotShowAgen)).setChecked(true);
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("create_subcircuit_info", false));
        assertFalse(TApp.getTApp().isCircuit());
        assertEquals(ActivityWorkspace.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TApp.getTApp().startNewInvodeAndWait(true);
        // Once the box is ticked, the button launches directly, and the latest dialog is still the
        // earlier info dialog.
        assertNotNull(click(NEW_CHIP));
        assertSame(info, latestDialog());
        assertFalse(TApp.getTApp().isCircuit());
    }

    @Test
    public void backToWorkspaceAndBackKeyQuits() {
        Intent intent = click(BACK);
        assertEquals(ActivityWorkspace.class.getName(), intent.getComponent().getClassName());
        // The BACK button's intent carries REORDER_TO_FRONT, so an existing workspace is brought
        // forward rather than stacked again.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The back key is consumed and asks for confirmation; the activity finishes only after the
        // positive button.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void trialNoticeShowsOncePerProcess() {
        workspace(null);
        AlertDialog notice = latestDialog();
        // Which text is expected depends on Util.TRIAL_VERSION_EXPIRED; the not-yet-expired text
        // has TIME_EXPIRED formatted into it.
        String expected = Util.TRIAL_VERSION_EXPIRED ? main.getString(R.string.trial_version_expired)
                : main.getString(R.string.trial_version_will_expired, Util.TIME_EXPIRED);
        assertEquals(expected, shadowOf(notice).getMessage());
        // A second workspace in the same process shows no new notice.
        workspace(null);
        assertSame(notice, latestDialog());
    }
}
