/*
 * Drives the file manager activity under Robolectric against real files written into the app's
 * files directory. It checks what the activity lists, what it returns to its caller and which
 * toasts it shows. setUp makes AsyncTasks run inline, so background work finishes within the click
 * that started it. Small helpers write minimal project XML, start the activity with a file action,
 * read the list rows and tap or long-press them. Several of them idle the main looper, so posted
 * results land before the assertions. Tests also share application state through TApp, whose
 * project type changes which folder save-as accepts.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jalratec.droidtesla.commands.toolbar.menu.Commands;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private File root;

    @Before
    public void setUp() {
        // The files directory is the top level the file manager lists, so every project a test
        // writes here shows up as a row.
        root = TApp.getTApp().getFilesDir();
        // With AsyncTask work run on the calling thread, loading, conversion and file operations
        // complete synchronously, so an assertion right after a click sees their outcome.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Overwrites the file with a bare project element carrying the given tesla_version and type,
     * then returns the same File so the caller can reread it later; for example version "3.0" and
     * type "circuit" give the old circuit that the first test expects to be rewritten at 4.0.
     */
    private static File project(File file, String version, String type) throws Exception {
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project tesla_version=\""
                + version + "\" type=\"" + type + "\">\n</project>\n");
        return file;
    }

    private static ActivityFileManager start(TFileAction action) {
        // The action's integer value travels as the FILE_ACTION extra; setup() takes the activity
        // through create, start and resume, so its list is filled before this returns.
        Intent i = new Intent(TApp.getTApp(), ActivityFileManager.class).putExtra(ActivityFileManager.FILE_ACTION, action.getVal());
        return Robolectric.buildActivity(ActivityFileManager.class, i).setup().get();
    }

    /**
     * Names are read from the adapter rather than from child views, so rows that are not laid out
     * still count; each item must be a TFile.
     */
    private static ArrayList<String> rows(ActivityFileManager a) {
        ListView lv = a.findViewById(R.id.file_manager_list_view);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((TFile) lv.getAdapter().getItem(i)).getName());
        return names;
    }

    private static void tap(ActivityFileManager a, String name) {
        ListView lv = a.findViewById(R.id.file_manager_list_view);
        // The position comes from the row's index in the adapter; a name that is not listed gives
        // indexOf -1, which is passed on as the clicked position.
        lv.performItemClick(null, rows(a).indexOf(name), 0);
        // Idling lets the handlers the click posted run, such as entering a folder or finishing
        // with a result, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // The looper is idled first because a toast raised from posted work only appears once that
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openListsProjectsAndReturnsAnOldCircuitConverted() throws Exception {
        // amp.xml is written in the 3.0 format, while notes.txt holds plain text and is not a
        // project at all.
        File amp = project(new File(root, "amp.xml"), "3.0", "circuit");
        Files.writeString(new File(root, "notes.txt").toPath(), "no project\n");
        ActivityFileManager a = start(TFileAction.NOTING);
        // Non-project files are filtered out, and amp.xml takes the last row, so every other
        // listed row comes before it.
        assertFalse(rows(a).contains("notes.txt"));
        assertEquals(rows(a).size() - 1, rows(a).indexOf("amp.xml"));

        // In NOTING mode a tapped project ends the activity with RESULT_OK and its absolute path
        // under REQUEST_OPEN_PROJECT_KEY_PROJECT, and the file on disk has by then been rewritten
        // from 3.0 to 4.0.
        tap(a, "amp.xml");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(amp.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("REQUEST_OPEN_PROJECT_KEY_PROJECT"));
        assertTrue(Files.readString(amp.toPath()).contains("tesla_version=\"4.0\""));
    }

    @Test
    public void conversionUpgradesChipsAndReportsAnUnreadableFile() throws Exception {
        // writeString does not create parent directories, so this relies on the Subcircuits folder
        // already existing; broken.xml has an unterminated tag and cannot be parsed.
        File chip = project(new File(root, "Subcircuits/gate.xml"), "4.0", "subcircuit");
        Files.writeString(new File(root, "broken.xml").toPath(), "<project tesla_version=\"3.0\"\n");
        ActivityFileManager a = start(TFileAction.NOTING);
        tap(a, "broken.xml");
        // A file that fails conversion leaves the activity running and shows the failure toast
        // with the file's name formatted into it.
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.conversion_to_new_project_format_failed, "broken.xml"), toast());

        // The folder is entered first, and the subcircuit inside it is tapped from there; opening
        // it raises the file from 4.0 to 5.0.
        tap(a, "Subcircuits");
        tap(a, "gate.xml");
        assertTrue(Files.readString(chip.toPath()).contains("tesla_version=\"5.0\""));
    }

    @Test
    public void saveAsKeepsTheNameRulesAndAsksBeforeOverwriting() throws Exception {
        project(new File(root, "amp.xml"), "5.0", "circuit");
        ActivityFileManager a = start(TFileAction.SAVE_AS);
        EditText name = a.findViewById(R.id.entry_name_file);
        // SAVE_AS mode shows an editable name field prefilled with the design_1 string.
        assertEquals(a.getString(R.string.design_1), name.getText().toString());

        // Each refused name keeps the activity open and explains itself by toast: a leading dot,
        // then a name equal to an existing folder, then a circuit saved inside Subcircuits.
        name.setText(".hidden");
        a.findViewById(R.id.checked_file).performClick();
        assertEquals(a.getString(R.string.name_cannot_begin_dot), toast());
        name.setText("Subcircuits");
        a.findViewById(R.id.checked_file).performClick();
        assertEquals(a.getString(R.string.there_is_already_folder), toast());
        tap(a, "Subcircuits");
        name.setText("amp2.xml");
        a.findViewById(R.id.checked_file).performClick();
        assertEquals(a.getString(R.string.circuit_folder), toast());

        // After startNewInvodeAndWait(false) and a back key that leaves Subcircuits, the same name
        // saved at the top level is refused with subcircuit_folder instead, so which folder is
        // accepted depends on that call's argument.
        TApp.getTApp().startNewInvodeAndWait(false);
        // In a subfolder the back key moves up one level rather than closing the file manager.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.findViewById(R.id.checked_file).performClick();
        assertEquals(a.getString(R.string.subcircuit_folder), toast());
        TApp.getTApp().startNewInvodeAndWait(true);
        // In save-as, tapping an existing file copies its name into the field instead of
        // finishing.
        tap(a, "amp.xml");
        assertEquals("amp.xml", name.getText().toString());
        // Saving onto a taken name first opens a confirmation dialog; only its positive button
        // completes the save and returns the absolute path under REQUEST_SAVE_PROJECT_KEY_PROJECT.
        a.findViewById(R.id.checked_file).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(root, "amp.xml").getAbsolutePath(),
                shadowOf(a).getResultIntent().getStringExtra("REQUEST_SAVE_PROJECT_KEY_PROJECT"));
    }

    /** Long-presses the row name and picks item (move, copy, rename, delete) from its context menu. */
    private static void contextItem(ActivityFileManager a, String name, int item) {
        ListView lv = a.findViewById(R.id.file_manager_list_view);
        // Idling first lets the list lay out its children; the row index then doubles as a child
        // index, which only matches while every row is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        lv.getChildAt(rows(a).indexOf(name)).performLongClick();
        // clickOnItem picks the context dialog's entry by its position, then the looper runs the
        // action it posts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok(String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null name leaves the dialog's fields alone, as the delete confirmation needs;
        // otherwise the name_edit field is filled before the positive button is pressed.
        if (name != null) ((EditText) d.findViewById(R.id.name_edit)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foldersAreMadeAndFilesCopiedPastedAndDeleted() throws Exception {
        project(new File(root, "amp.xml"), "5.0", "circuit");
        ActivityFileManager a = start(TFileAction.NOTING);
        // new_folder opens a name dialog, and ok("Work") creates the folder in the current
        // directory.
        shadowOf(a).clickMenuItem(R.id.new_folder);
        ok("Work");
        // Item 1 marks amp.xml for copying; pasting inside Work leaves exactly one row there.
        contextItem(a, "amp.xml", 1);
        tap(a, "Work");
        shadowOf(a).clickMenuItem(R.id.paste_folder);
        assertEquals("[amp.xml]", rows(a).toString());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Copying Work and pasting it into Work itself is refused with folder_is_a_subfolder.
        contextItem(a, "Work", 1);
        tap(a, "Work");
        shadowOf(a).clickMenuItem(R.id.paste_folder);
        assertEquals(a.getString(R.string.folder_is_a_subfolder), toast());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Item 3 followed by confirming removes Work and everything in it from disk.
        contextItem(a, "Work", 3);
        ok(null);
        assertFalse(new File(root, "Work").exists());
    }

    @Test
    public void renameMoveAndSearch() throws Exception {
        project(new File(root, "amp.xml"), "5.0", "circuit");
        project(new File(root, "filter.xml"), "5.0", "circuit");
        ActivityFileManager a = start(TFileAction.NOTING);
        // Item 2 renames amp.xml to amplifier.xml through the name dialog.
        contextItem(a, "amp.xml", 2);
        ok("amplifier.xml");
        // A name that is taken is refused, and neither file is touched.
        contextItem(a, "filter.xml", 2);
        ok("amplifier.xml");
        assertEquals(a.getString(R.string.file_already_exists), toast());
        assertTrue(new File(root, "filter.xml").exists());
        // Item 0 marks the file for moving, so after pasting in Download it is gone from the root,
        // unlike the copy in the previous test.
        contextItem(a, "amplifier.xml", 0);
        tap(a, "Download");
        shadowOf(a).clickMenuItem(R.id.paste_folder);
        assertEquals("[amplifier.xml]", rows(a).toString());
        assertFalse(new File(root, "amplifier.xml").exists());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The options menu is inflated into a PopupMenu's menu so the SearchView action view can
        // be reached without an action bar.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.file_manager_list_view)).getMenu();
        a.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("FIL", false);
        // The filter applies asynchronously, so the loop polls up to 100 times with 10 ms sleeps,
        // about one second, until one row is left; if it never gets there, the assertion below
        // fails.
        for (int i = 0; i < 100 && rows(a).size() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[filter.xml]", rows(a).toString());
    }

    @Test
    public void saveFromTheWorkspaceThenOpenItBack() {
        // The round trip adds a resistor and saves it through the workspace's save-as command.
        // That command launches the file manager, and its result is handed back with
        // receiveResult, as the system would hand it back.
        ActivityWorkspace workspace = MainMenuTest.workspace(null);
        TApp.getTApp().addWidget(org.jalratec.droidtesla.electronics.ElementFactory.getElement("Resistor"), 5, 5);
        Commands.get(R.id.menu_save_as).execute(workspace);
        ShadowActivity.IntentForResult save = shadowOf(workspace).getNextStartedActivityForResult();
        ActivityFileManager a = Robolectric.buildActivity(ActivityFileManager.class, save.intent).setup().get();
        ((EditText) a.findViewById(R.id.entry_name_file)).setText("mine.xml");
        a.findViewById(R.id.checked_file).performClick();
        shadowOf(workspace).receiveResult(save.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        // Opening goes through the workspace's own command too; the loaded project's file name and
        // its single widget show that mine.xml was read back.
        TApp.getTApp().startNewInvodeAndWait(true);
        Commands.get(R.id.menu_open_proejct).execute(workspace);
        ShadowActivity.IntentForResult open = shadowOf(workspace).getNextStartedActivityForResult();
        a = Robolectric.buildActivity(ActivityFileManager.class, open.intent).setup().get();
        tap(a, "mine.xml");
        shadowOf(workspace).receiveResult(open.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("mine.xml", TApp.getTApp().getProjectFile().getName());
        assertEquals(1, TApp.getTApp().circuitSize());
    }
}
