/*
 * Drives editing in the workspace through real clicks and touch events, then checks TApp, the
 * widgets, connections and view state that EngineStandIn records, dialogs, toasts and started
 * intents. The helpers build on each other: strip opens an element group, addByTap picks a named
 * item and taps the surface to place it, press and selectionMenu give taps and long presses and
 * choose from the menu that opens, and menu clicks an item of the toolbar popup. openExample loads
 * the example circuit as if the picker returned it, and several tests rely on its five elements
 * and on where they sit. The main looper is idled after most steps, so posted work and dialogs are
 * in place before the assertions.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.jalratec.droidtesla.commands.toolbar.menu.MenuPopup;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.TUIView;
import org.jalratec.droidtesla.visual.Widget;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;
import org.jalratec.engine.EngineStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Editing in the workspace: toolbar, menu, save prompts, selection. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    /** An example circuit with an oscilloscope, a source and a resistor. */
    static final String EXAMPLE = "rc_oscilloscope.xml";

    /**
     * The controller is kept so tests can drive the lifecycle, from pause and stop through destroy
     * or restart.
     */
    private final ActivityController<ActivityWorkspace> controller = MainMenuTest.backToWorkspace();
    private final ActivityWorkspace workspace = controller.get();

    /**
     * Every group fills the same circuits_container, so the returned layout is the one the last
     * clicked group shows.
     */
    private LinearLayout strip(int group) {
        workspace.findViewById(group).performClick();
        return workspace.findViewById(R.id.circuits_container);
    }

    /**
     * The idle lets the strip fill its items before they are scanned. The icon of each item whose
     * label matches is clicked, and if none matches, nothing is chosen before the tap.
     */
    private void addByTap(int group, String name, float x, float y) {
        LinearLayout strip = strip(group);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.text_add_element)).getText().toString())) {
                item.findViewById(R.id.icon_add_element).performClick();
            }
        }
        tap(x, y);
    }

    /**
     * Sends only an up event and does not idle, so work the view posts has not run when this
     * returns.
     */
    private void tap(float x, float y) {
        TUIView view = workspace.findViewById(R.id.surface_view_workspace);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger on the workspace view: a tap, or a press held for a second. */
    private void press(float x, float y, boolean longPress) {
        // DOWN, a wait on the looper clock, then UP: 1000 ms is used as a long press and 10 ms as
        // a tap.
        TUIView view = workspace.findViewById(R.id.surface_view_workspace);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 10));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The idle after UP lets a selection menu opened by the press appear.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses at x, y and picks the selection menu's item. */
    private void selectionMenu(float x, float y, int item) {
        press(x, y, true);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The item is found by its label text; if the label is absent, indexOf gives -1 and that
        // is what clickOnItem receives.
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(workspace.getString(item)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openExample() {
        menu(R.id.menu_examples);
        // The result goes to the request the examples command started, with the example path under
        // the key the workspace reads.
        shadowOf(workspace).receiveResult(shadowOf(workspace).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_OPEN_EXAMPLE_KEY_FILE", "examples/" + EXAMPLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True as soon as any direct child of main_view is an oscilloscope panel.
     */
    private boolean showsAnOscilloscope() {
        ViewGroup main = workspace.findViewById(R.id.main_view);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof OscilloscopeUIContainer)
                return true;
        }
        return false;
    }

    private MenuPopup menu(int item) {
        workspace.findViewById(R.id.command_show_menu).performClick();
        // The popup is not reachable through a public accessor, so its private field named menu is
        // read by reflection.
        MenuPopup popup = ReflectionHelpers.getField(workspace.findViewById(R.id.command_show_menu), "menu");
        popup.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is returned so callers can check whether the item left it open.
        return popup;
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the newest dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void tapAddsTheChosenElement() {
        addByTap(R.id.command_add_basic, "Resistor", 100, 80);
        assertEquals(1, TApp.getTApp().circuitSize());
        assertEquals("Resistor", EngineStandIn.widgets.get(0).type);
        // The element is recorded at the tapped x, 100, within 0.1.
        assertEquals(100f, EngineStandIn.widgets.get(0).x, 0.1);
        // Placing an element marks the project modified.
        assertTrue(TApp.getTApp().isProjectModified());
        // Another group closes the strip and drops the chosen element.
        strip(R.id.command_add_sources);
        // Clicking the sources group twice leaves no element chosen, so the tap below adds
        // nothing.
        strip(R.id.command_add_sources);
        tap(10, 10);
        assertEquals(1, TApp.getTApp().circuitSize());
        // The free copy's trial has expired here: a commercial element is not added.
        addByTap(R.id.command_add_instruments, workspace.getString(R.string.oscilloscope), 300, 80);
        assertEquals(1, TApp.getTApp().circuitSize());
    }

    @Test
    public void aDestroyedWorkspaceLeavesNoElementPicked() {
        addByTap(R.id.command_add_basic, "Resistor", 100, 80);
        // Without the destroy the resistor would stay chosen, as the extra elements in the undo
        // test show, and the next tap would add a second one.
        controller.pause().stop().destroy();
        ActivityWorkspace again = MainMenuTest.workspace(null);
        again.findViewById(R.id.surface_view_workspace).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap in the new workspace still leaves one element, so no pick survives the destroy.
        assertEquals(1, TApp.getTApp().circuitSize());
    }

    @Test
    public void theWakeLockIsHeldOnlyWhileTheWorkspaceIsStarted() {
        // The lock is held after setup, let go by stop and taken again on restart.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aTapSelectsAndALongPressOpensTheSelectionMenu() {
        openExample();
        // A tap at 200,80 selects the example's resistor, which the long press then acts on.
        press(200, 80, false);
        selectionMenu(200, 80, R.string.selection_properties);
        Intent properties = shadowOf(workspace).getNextStartedActivity();
        // The resistor has widget id 2 and is shown under the resistor's name.
        assertEquals(2L, properties.getLongExtra(ActivityElementProperties.WIDGET_ID, -1));
        assertEquals(workspace.getString(R.string.resistor), properties.getStringExtra(ActivityElementProperties.WIDGET_NAME_ID));
        selectionMenu(200, 80, R.string.selection_rotate_left);
        selectionMenu(200, 80, R.string.selection_flip_horizontal);
        // Index 1 of the recorded widgets is the resistor, and rotate left then flip leave
        // rotation 3 with the horizontal flip set.
        assertEquals(3, EngineStandIn.widgets.get(1).rotation);
        assertTrue(EngineStandIn.widgets.get(1).flipHorizontal);
        // A press on empty space clears the selection, and a long press there opens no menu.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        press(10, 400, true);
        // The newest dialog is still the old menu, so no new menu opened.
        assertSame(menu, ShadowAlertDialog.getLatestAlertDialog());
        // Deleting the oscilloscope takes its panel away; undo brings both back.
        assertTrue(showsAnOscilloscope());
        press(440, 80, false);
        // The oscilloscope at 440,80 is deleted, which takes the example from five elements to
        // four.
        selectionMenu(440, 80, R.string.delete);
        assertEquals(4, TApp.getTApp().circuitSize());
        assertFalse(showsAnOscilloscope());
        workspace.findViewById(R.id.command_undo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One undo brings the count back to five and the panel with it.
        assertEquals(5, TApp.getTApp().circuitSize());
        assertTrue(showsAnOscilloscope());
    }

    @Test
    public void twoSelectedElementsAreConnectedAtTheChosenTerminals() throws Exception {
        openExample();
        // The source at 80,140 and the resistor at 200,80 are both selected before the connect
        // item is chosen.
        press(80, 140, false);
        press(200, 80, false);
        selectionMenu(200, 80, R.string.selection_connect);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Four labels are shown while the connect dialog is open, and none once it is confirmed.
        assertEquals(4, EngineStandIn.visibleLabels.size());
        RadioGroup source = dialog.findViewById(R.id.left), resistor = dialog.findViewById(R.id.right);
        // The left group lists the source's terminals, the second of which is labelled minus.
        assertEquals("-", ((RadioButton) source.getChildAt(1)).getText().toString());
        source.getChildAt(1).performClick();
        resistor.getChildAt(0).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EngineStandIn.visibleLabels.isEmpty());
        // Each end point list is read from TApp per widget: the source's second end point and the
        // resistor's first must be the first connection, in that order.
        long minus = TApp.getTApp().getConnectionEndPoints(new Widget(1)).get(1).mTerminalPoint.id;
        long first = TApp.getTApp().getConnectionEndPoints(new Widget(2)).get(0).mTerminalPoint.id;
        assertArrayEquals(new long[]{minus, first}, EngineStandIn.connections.get(0));
        // The connection is saved with the project and read back when it opens.
        File file = new File(workspace.getFilesDir(), "joined.xml");
        // Saving and reopening through the listener must leave the same pair as the first
        // connection.
        workspace.saveProject(file.getAbsolutePath(), false, true, workspace.listener);
        TApp.getTApp().openProject(file.getAbsolutePath(), workspace.listener);
        assertArrayEquals(new long[]{minus, first}, EngineStandIn.connections.get(0));
    }

    @Test
    public void aJunctionIsJoinedAsAWholeAndCancelJoinsNothing() throws Exception {
        File file = new File(workspace.getFilesDir(), "junction.xml");
        // A project with a Junction id 1 at 0,0 and a Resistor id 2 at 100,0, written and opened
        // from the files directory.
        Files.writeString(file.toPath(), "<project tesla_version=\"5.0\" type=\"circuit\">"
                + "<widget id=\"1\" type=\"Junction\" ic=\"\" x=\"0\" y=\"0\"/>"
                + "<widget id=\"2\" type=\"Resistor\" ic=\"\" x=\"100\" y=\"0\"/></project>");
        TApp.getTApp().openProject(file.getAbsolutePath(), workspace.listener);
        press(10, 10, false);
        // Taps at 10,10 and 110,10 select the junction and the resistor.
        press(110, 10, false);
        selectionMenu(110, 10, R.string.selection_connect);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The right group is hidden, so there is no terminal choice for the junction.
        assertEquals(View.GONE, dialog.findViewById(R.id.right).getVisibility());
        ((RadioGroup) dialog.findViewById(R.id.left)).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel records no connection even with a terminal chosen.
        assertTrue(EngineStandIn.connections.isEmpty());
        selectionMenu(110, 10, R.string.selection_connect);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.left)).getChildAt(1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long second = TApp.getTApp().getConnectionEndPoints(new Widget(2)).get(1).mTerminalPoint.id;
        // The resistor's second end point joins the junction by its widget id 1.
        assertArrayEquals(new long[]{1, second}, EngineStandIn.connections.get(0));
    }

    @Test
    public void eachChipOpensItsOwnPropertiesAsAnICAndSavesThem() throws Exception {
        // Files.writeString does not create folders, so the Subcircuits folder must already exist
        // under the files directory.
        Files.writeString(new File(workspace.getFilesDir(), "Subcircuits/divider.xml").toPath(),
                "<project tesla_version=\"5.0\" type=\"subcircuit\"><widget id=\"1\" type=\"Resistor\" ic=\"\" x=\"0\" y=\"0\">"
                + "<property key=\"resistance\" value=\"4.7\" unit=\"k\"/></widget></project>");
        // AsyncTasks run inline, so the chip strip has listed the files by the time the idle in
        // addByTap ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This resistor is placed first, so it is index 0 of the recorded widgets.
        addByTap(R.id.command_add_basic, "Resistor", 400, 80);
        // A second click on the basic group leaves the resistor unchosen before the chip group
        // opens.
        strip(R.id.command_add_basic);
        addByTap(R.id.command_add_chip, "divider.xml", 100, 80);
        // The chosen divider stays picked, so this tap places a second chip at 250,80.
        tap(250, 80);
        // Leaves the chip unchosen, so the presses below select instead of adding a third.
        strip(R.id.command_add_chip);
        // Selects the second chip, the one placed at 250,80.
        press(260, 90, false);
        selectionMenu(260, 90, R.string.selection_properties);
        Intent intent = shadowOf(workspace).getNextStartedActivity();
        assertEquals(workspace.getString(R.string.ic), intent.getStringExtra(ActivityElementProperties.WIDGET_NAME_ID));
        ActivityElementProperties properties = Robolectric.buildActivity(ActivityElementProperties.class, intent).setup().get();
        PreferenceScreen screen = (PreferenceScreen) properties.findPreference("root_preference_screen");
        // The screen has two entries, and the second is a category titled after the chip's
        // resistor 1 that holds its one preference.
        assertEquals(2, screen.getPreferenceCount());
        assertEquals(workspace.getString(R.string.resistor) + " 1", screen.getPreference(1).getTitle().toString());
        assertEquals(1, ((PreferenceCategory) screen.getPreference(1)).getPreferenceCount());
        properties.findPreference("resistance").performClick(screen);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editor = latestDialog();
        ((EditText) editor.findViewById(R.id.editor)).setText("2.2");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the screen commits the edit made in the dialog.
        properties.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the second chip changed, not the first nor the resistor 1 of the circuit, and the
        // values are saved with the project and read back.
        Runnable values = () -> {
            // The circuit's own resistor keeps 1.0, the first chip keeps the 4.7 from the file,
            // and only the second chip holds 2.2.
            assertEquals("1.0", EngineStandIn.widgets.get(0).properties.get("resistance").get("value"));
            assertEquals("4.7", EngineStandIn.widgets.get(1).chip.get(0).properties.get("resistance").get("value"));
            assertEquals("2.2", EngineStandIn.widgets.get(2).chip.get(0).properties.get("resistance").get("value"));
        };
        values.run();
        File file = new File(workspace.getFilesDir(), "chips.xml");
        // The same checks run after saving and reopening, so each chip's values are stored
        // separately.
        workspace.saveProject(file.getAbsolutePath(), false, true, workspace.listener);
        TApp.getTApp().openProject(file.getAbsolutePath(), workspace.listener);
        values.run();
    }

    @Test
    public void groupsListTheirElements() throws Exception {
        File chip = new File(workspace.getFilesDir(), "Subcircuits/mychip.xml");
        // An empty subcircuit file, which the chip group must still list.
        Files.write(chip.toPath(), "<project tesla_version=\"5.0\" type=\"subcircuit\"/>".getBytes());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LinearLayout strip = strip(R.id.command_add_chip);
        shadowOf(Looper.getMainLooper()).idle();
        String names = "";
        for (int i = 0; i < strip.getChildCount(); i++) {
            names += ((TextView) strip.getChildAt(i).findViewById(R.id.text_add_element)).getText() + ";";
        }
        // The joined labels are the failure message; the fixed ic_fff entry must be present and
        // the file must be the last item.
        assertTrue(names, names.contains(workspace.getString(R.string.ic_fff)) && names.endsWith("mychip.xml;"));
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.command_add_instruments).getVisibility());
        // A new document started with false hides the instruments group and the timer widget.
        TApp.getTApp().startNewInvodeAndWait(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, workspace.findViewById(R.id.command_add_instruments).getVisibility());
        assertEquals(View.GONE, workspace.findViewById(R.id.timer_widget).getVisibility());
    }

    @Test
    public void undoAndRedoTheAddedElements() {
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        // The resistor stays chosen, so this tap adds a second one.
        tap(200, 10);
        View undo = workspace.findViewById(R.id.command_undo), redo = workspace.findViewById(R.id.command_redo);
        undo.performClick();
        assertEquals(1, TApp.getTApp().circuitSize());
        redo.performClick();
        assertEquals(2, TApp.getTApp().circuitSize());
        // Redo past the last step only shows no_redo.
        redo.performClick();
        assertEquals(workspace.getString(R.string.no_redo), ShadowToast.getTextOfLatestToast());
        undo.performClick();
        undo.performClick();
        // Three undos on two elements: two remove them and the third shows no_undo.
        undo.performClick();
        assertEquals(0, TApp.getTApp().circuitSize());
        assertEquals(workspace.getString(R.string.no_undo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewMenuItemsReachTheEngine() {
        addByTap(R.id.command_add_basic, "Resistor", 0, 0);
        // A second resistor far away at 3000,3000 makes fitting both need a zoom below zoom100.
        tap(3000, 3000);
        // Fit to window closes the popup after acting.
        assertFalse(menu(R.id.menu_fit_to_window).isShowing());
        assertTrue(EngineStandIn.zoom < Util.instance().getZoom100());
        menu(R.id.menu_one_hundred_zoom);
        assertEquals(Util.instance().getZoom100(), EngineStandIn.zoom, 0.001);
        // Reset first, so the center command must write a non-zero offset.
        EngineStandIn.offsetX = 0;
        menu(R.id.menu_center);
        assertNotEquals(0, EngineStandIn.offsetX, 0.1);
        menu(R.id.menu_colored_all_the_wires);
        assertTrue(EngineStandIn.coloredWires);
        menu(R.id.menu_uncolored_all_the_wires);
        assertFalse(EngineStandIn.coloredWires);
        menu(R.id.menu_apply_label_settings);
        // Applying label settings counts exactly one call.
        assertEquals(1, EngineStandIn.labelSettingsApplied);
        menu(R.id.menu_convert);
        // Convert shows the circuit-to-subcircuit info message.
        assertEquals(workspace.getString(R.string.circuit_subcircuit_info), shadowOf(latestDialog()).getMessage());
        menu(R.id.menu_keyboard);
        assertTrue(shadowOf(workspace.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void documentMenuItemsOpenTheirScreens() throws Exception {
        menu(R.id.menu_new_subcircuit);
        // A new subcircuit makes the document no longer a circuit, and a new project makes it one
        // again.
        assertFalse(TApp.getTApp().isCircuit());
        menu(R.id.menu_new_project);
        assertTrue(TApp.getTApp().isCircuit());
        ShadowActivity shadow = shadowOf(workspace);
        menu(R.id.menu_examples);
        // The examples and open pickers are started with request codes 200 and 201.
        assertEquals(200, shadow.getNextStartedActivityForResult().requestCode);
        menu(R.id.menu_open_proejct);
        assertEquals(201, shadow.getNextStartedActivityForResult().requestCode);
        menu(R.id.menu_settings);
        assertEquals(ActivityPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menu_save_as);
        ShadowActivity.IntentForResult saveAs = shadow.getNextStartedActivityForResult();
        // Save as starts the file screen with the SAVE_AS action in FILE_ACTION.
        assertEquals(TFileAction.SAVE_AS.getVal(), saveAs.intent.getIntExtra("FILE_ACTION", -1));
        File file = new File(workspace.getFilesDir(), "saved.xml");
        shadow.receiveResult(saveAs.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT", file.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("tesla_version"));
        // The returned path is written and becomes the project file.
        assertEquals(file.getAbsolutePath(), TApp.getTApp().getProjectFile().getAbsolutePath());
    }

    @Test
    public void modifiedProjectAsksToSaveFirst() throws Exception {
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        menu(R.id.menu_new_project);
        // A modified project prompts before a new one starts.
        assertEquals(workspace.getString(R.string.shema_modified), shadowOf(latestDialog()).getMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no file yet, Yes starts the file screen with the SAVE action.
        ShadowActivity.IntentForResult save = shadowOf(workspace).getNextStartedActivityForResult();
        assertEquals(TFileAction.SAVE.getVal(), save.intent.getIntExtra("FILE_ACTION", -1));
        File file = new File(workspace.getFilesDir(), "first.xml");
        shadowOf(workspace).receiveResult(save.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT", file.getAbsolutePath()));
        assertTrue(file.exists());
        // Saving to the returned path clears the modified flag.
        assertFalse(TApp.getTApp().isProjectModified());
        // With a file, Yes saves it in place; No goes on without saving.
        tap(50, 50);
        menu(R.id.menu_new_project);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Now that the project has a file, Yes starts no picker.
        assertNull(shadowOf(workspace).getNextStartedActivityForResult());
        assertFalse(TApp.getTApp().isProjectModified());
        // The in-place save holds the element added at x 50.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("x=\"50.0\""));
        tap(60, 60);
        menu(R.id.menu_new_project);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No discards the change, and the new project is empty.
        assertEquals(0, TApp.getTApp().circuitSize());
    }

    @Test
    public void unreadableProjectShowsAnErrorAndKeepsTheDocument() throws Exception {
        openExample();
        File bad = new File(workspace.getFilesDir(), "bad.xml");
        try (FileWriter w = new FileWriter(bad)) {
            // x holds text, not a number, so the file cannot be read.
            w.write("<project tesla_version=\"5.0\"><widget id=\"1\" type=\"Resistor\" x=\"left\" y=\"0\"/></project>");
        }
        menu(R.id.menu_open_proejct);
        shadowOf(workspace).receiveResult(shadowOf(workspace).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT", bad.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(workspace.getString(R.string.failed_to_open_project), ShadowToast.getTextOfLatestToast());
        // The example stays open with its five elements.
        assertEquals(EXAMPLE, TApp.getTApp().getProjectFile().getName());
        assertEquals(5, TApp.getTApp().circuitSize());
    }

    @Test
    public void fullscreenTogglesTheElementsToolbar() {
        View fullscreen = workspace.findViewById(R.id.command_fullscreen);
        // The button is GONE, but performClick still runs its listener, which switches the toolbar
        // between INVISIBLE and VISIBLE.
        assertEquals(View.GONE, fullscreen.getVisibility());
        fullscreen.performClick();
        assertEquals(View.INVISIBLE, workspace.findViewById(R.id.id_elements_toolbar).getVisibility());
        fullscreen.performClick();
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.id_elements_toolbar).getVisibility());
    }

    @Test
    public void exportWritesAJpeg() {
        // AsyncTasks run inline, so each export has finished by the idle after OK.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu(R.id.menu_export_to_jpeg);
        ((EditText) latestDialog().findViewById(R.id.export_edit)).setText("empty");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty project writes no image and shows the empty_project toast.
        assertEquals(workspace.getString(R.string.empty_project), ShadowToast.getTextOfLatestToast());
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        menu(R.id.menu_export_to_jpeg);
        ((EditText) latestDialog().findViewById(R.id.export_edit)).setText("schema");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File jpeg = new File(Util.TESLA_DIR, "schema.jpeg");
        // With one element, the file named after the entered text is written to Util.TESLA_DIR and
        // its path is shown in the toast.
        assertTrue(jpeg.length() > 0);
        assertEquals(workspace.getString(R.string.export_is_saved_in, jpeg.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
    }
}
