package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.jalratec.droidtesla.commands.toolbar.menu.MenuPopup;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.TUIView;
import org.jalratec.engine.EngineStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Editing in the workspace: toolbar, menu, save prompts (jobs J14, J15, J18, J19, J20). */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    /** An example circuit with an oscilloscope, a source and a resistor. */
    static final String EXAMPLE = "rc_oscilloscope.xml";

    private final ActivityWorkspace workspace = MainMenuTest.workspace(null);

    private LinearLayout strip(int group) {
        workspace.findViewById(group).performClick();
        return workspace.findViewById(R.id.circuits_container);
    }

    private void addByTap(int group, String name, float x, float y) {
        LinearLayout strip = strip(group);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.text_add_element)).getText().toString())) {
                item.findViewById(R.id.icon_add_element).performClick();
            }
        }
        tap(x, y);
    }

    private void tap(float x, float y) {
        TUIView view = workspace.findViewById(R.id.surface_view_workspace);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private MenuPopup menu(int item) {
        workspace.findViewById(R.id.command_show_menu).performClick();
        MenuPopup popup = ReflectionHelpers.getField(workspace.findViewById(R.id.command_show_menu), "menu");
        popup.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void tapAddsTheChosenElement() {
        addByTap(R.id.command_add_basic, "Resistor", 100, 80);
        assertEquals(1, TApp.getTApp().circuitSize());
        assertEquals("Resistor", EngineStandIn.widgets.get(0).type);
        assertEquals(100f, EngineStandIn.widgets.get(0).x, 0.1);
        assertTrue(TApp.getTApp().isProjectModified());
        // Another group closes the strip and drops the chosen element.
        strip(R.id.command_add_sources);
        strip(R.id.command_add_sources);
        tap(10, 10);
        assertEquals(1, TApp.getTApp().circuitSize());
    }

    @Test
    public void groupsListTheirElements() throws Exception {
        File chip = new File(workspace.getFilesDir(), "Subcircuits/mychip.xml");
        Files.write(chip.toPath(), "<project tesla_version=\"5.0\" type=\"subcircuit\"/>".getBytes());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LinearLayout strip = strip(R.id.command_add_chip);
        shadowOf(Looper.getMainLooper()).idle();
        String names = "";
        for (int i = 0; i < strip.getChildCount(); i++) {
            names += ((TextView) strip.getChildAt(i).findViewById(R.id.text_add_element)).getText() + ";";
        }
        assertTrue(names, names.contains(workspace.getString(R.string.ic_fff)) && names.endsWith("mychip.xml;"));
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.command_add_instruments).getVisibility());
        TApp.getTApp().startNewInvodeAndWait(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, workspace.findViewById(R.id.command_add_instruments).getVisibility());
        assertEquals(View.GONE, workspace.findViewById(R.id.timer_widget).getVisibility());
    }

    @Test
    public void undoAndRedoTheAddedElements() {
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        tap(200, 10);
        View undo = workspace.findViewById(R.id.command_undo), redo = workspace.findViewById(R.id.command_redo);
        undo.performClick();
        assertEquals(1, TApp.getTApp().circuitSize());
        redo.performClick();
        assertEquals(2, TApp.getTApp().circuitSize());
        redo.performClick();
        assertEquals(workspace.getString(R.string.no_redo), ShadowToast.getTextOfLatestToast());
        undo.performClick();
        undo.performClick();
        undo.performClick();
        assertEquals(0, TApp.getTApp().circuitSize());
        assertEquals(workspace.getString(R.string.no_undo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewMenuItemsReachTheEngine() {
        addByTap(R.id.command_add_basic, "Resistor", 0, 0);
        tap(3000, 3000);
        assertFalse(menu(R.id.menu_fit_to_window).isShowing());
        assertTrue(EngineStandIn.zoom < Util.instance().getZoom100());
        menu(R.id.menu_one_hundred_zoom);
        assertEquals(Util.instance().getZoom100(), EngineStandIn.zoom, 0.001);
        EngineStandIn.offsetX = 0;
        menu(R.id.menu_center);
        assertNotEquals(0, EngineStandIn.offsetX, 0.1);
        menu(R.id.menu_colored_all_the_wires);
        assertTrue(EngineStandIn.coloredWires);
        menu(R.id.menu_uncolored_all_the_wires);
        assertFalse(EngineStandIn.coloredWires);
        menu(R.id.menu_apply_label_settings);
        assertEquals(1, EngineStandIn.labelSettingsApplied);
        menu(R.id.menu_convert);
        assertEquals(workspace.getString(R.string.circuit_subcircuit_info), shadowOf(latestDialog()).getMessage());
        menu(R.id.menu_keyboard);
        assertTrue(shadowOf(workspace.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void documentMenuItemsOpenTheirScreens() throws Exception {
        menu(R.id.menu_new_subcircuit);
        assertFalse(TApp.getTApp().isCircuit());
        menu(R.id.menu_new_project);
        assertTrue(TApp.getTApp().isCircuit());
        ShadowActivity shadow = shadowOf(workspace);
        menu(R.id.menu_examples);
        assertEquals(200, shadow.getNextStartedActivityForResult().requestCode);
        menu(R.id.menu_open_proejct);
        assertEquals(201, shadow.getNextStartedActivityForResult().requestCode);
        menu(R.id.menu_settings);
        assertEquals(ActivityPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        menu(R.id.menu_save_as);
        ShadowActivity.IntentForResult saveAs = shadow.getNextStartedActivityForResult();
        assertEquals(TFileAction.SAVE_AS.getVal(), saveAs.intent.getIntExtra("FILE_ACTION", -1));
        File file = new File(workspace.getFilesDir(), "saved.xml");
        shadow.receiveResult(saveAs.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT", file.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("tesla_version"));
        assertEquals(file.getAbsolutePath(), TApp.getTApp().getProjectFile().getAbsolutePath());
    }

    @Test
    public void modifiedProjectAsksToSaveFirst() throws Exception {
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        menu(R.id.menu_new_project);
        assertEquals(workspace.getString(R.string.shema_modified), shadowOf(latestDialog()).getMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult save = shadowOf(workspace).getNextStartedActivityForResult();
        assertEquals(TFileAction.SAVE.getVal(), save.intent.getIntExtra("FILE_ACTION", -1));
        File file = new File(workspace.getFilesDir(), "first.xml");
        shadowOf(workspace).receiveResult(save.intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT", file.getAbsolutePath()));
        assertTrue(file.exists());
        assertFalse(TApp.getTApp().isProjectModified());
        // With a file, Yes saves it in place; No goes on without saving.
        tap(50, 50);
        menu(R.id.menu_new_project);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(workspace).getNextStartedActivityForResult());
        assertFalse(TApp.getTApp().isProjectModified());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("x=\"50.0\""));
        tap(60, 60);
        menu(R.id.menu_new_project);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TApp.getTApp().circuitSize());
    }

    @Test
    public void unreadableProjectShowsAnError() throws Exception {
        File bad = new File(workspace.getFilesDir(), "bad.xml");
        try (FileWriter w = new FileWriter(bad)) {
            w.write("tesla_version but not xml");
        }
        menu(R.id.menu_open_proejct);
        shadowOf(workspace).receiveResult(shadowOf(workspace).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT", bad.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(workspace.getString(R.string.failed_to_open_project), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullscreenTogglesTheElementsToolbar() {
        View fullscreen = workspace.findViewById(R.id.command_fullscreen);
        assertEquals(View.GONE, fullscreen.getVisibility());
        fullscreen.performClick();
        assertEquals(View.INVISIBLE, workspace.findViewById(R.id.id_elements_toolbar).getVisibility());
        fullscreen.performClick();
        assertEquals(View.VISIBLE, workspace.findViewById(R.id.id_elements_toolbar).getVisibility());
    }

    @Test
    public void exportWritesAJpeg() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu(R.id.menu_export_to_jpeg);
        ((EditText) latestDialog().findViewById(R.id.export_edit)).setText("empty");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(workspace.getString(R.string.empty_project), ShadowToast.getTextOfLatestToast());
        addByTap(R.id.command_add_basic, "Resistor", 10, 10);
        menu(R.id.menu_export_to_jpeg);
        ((EditText) latestDialog().findViewById(R.id.export_edit)).setText("schema");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File jpeg = new File(Util.TESLA_DIR, "schema.jpeg");
        assertTrue(jpeg.length() > 0);
        assertEquals(workspace.getString(R.string.export_is_saved_in, jpeg.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
    }
}
