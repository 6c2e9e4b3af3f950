/*
 * Exercises the workspace while the engine runs: the start/stop button and its icon, the timer
 * widget, SI formatting of values, and the oscilloscope panel that the example circuit brings up.
 * Each test instance gets its own workspace from MainMenuTest.backToWorkspace in the field
 * initializers. Engine time moves only as far as the main looper clock is advanced with idle or
 * idleFor, which lets the tests compare time while started and after a stop. panel searches
 * main_view's children on each call, so null means the panel has been removed.
 */
package org.jalratec.droidtesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import org.jalratec.droidtesla.commands.toolbar.menu.Commands;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.engine.TMath;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Start and stop, the timer and the oscilloscope panels. */
@RunWith(RobolectricTestRunner.class)
public class SimulationTest {

    /**
     * Field initializers run again for each test, because JUnit creates a new instance per test
     * method.
     */
    private final ActivityWorkspace workspace = MainMenuTest.backToWorkspace().get();
    /**
     * The same view is clicked both to start and to stop; only its background tells the two states
     * apart.
     */
    private final View startStop = workspace.findViewById(R.id.command_start_stop);

    /**
     * Runs only the tasks already due on the main looper; delayed work needs idleFor.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id the current background drawable was made from, so the state can be
     * compared with dr_start and dr_stop.
     */
    private int icon() {
        return shadowOf(startStop.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the first OscilloscopeUIContainer among main_view's direct children, or null when
     * there is none.
     */
    private OscilloscopeUIContainer panel() {
        ViewGroup main = workspace.findViewById(R.id.main_view);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof OscilloscopeUIContainer)
                return (OscilloscopeUIContainer) main.getChildAt(i);
        }
        return null;
    }

    @Test
    public void startAndStopFromTheToolbar() {
        assertEquals(R.drawable.dr_start, icon());
        startStop.performClick();
        idle();
        assertTrue(Engine.getInstance().isStarted());
        assertEquals(R.drawable.dr_stop, icon());
        // Advances the looper clock by 1500 ms; the engine's time must reach at least 1.5 in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(Engine.getInstance().time() >= 1.5);
        // A plain Canvas drawn on directly lets the shadow record the text the timer draws.
        Canvas canvas = new Canvas();
        ((TimerWidget) workspace.findViewById(R.id.timer_widget)).onDraw(canvas);
        // The first drawn text begins with 001.5, matching the 1.5 reached above.
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).text.startsWith("001.5"));
        // While running, Back is consumed, shows the still-running toast and does not finish the
        // activity.
        assertTrue(workspace.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(workspace.getString(R.string.spice_engine_still_running), ShadowToast.getTextOfLatestToast());
        assertFalse(workspace.isFinishing());
        // Guarded commands do nothing while running.
        workspace.findViewById(R.id.command_undo).performClick();
        // Undo shows the same toast instead of acting.
        assertEquals(workspace.getString(R.string.spice_engine_still_running), ShadowToast.getTextOfLatestToast());
        startStop.performClick();
        idle();
        assertFalse(Engine.getInstance().isStarted());
        assertEquals(R.drawable.dr_start, icon());
        // Time after the stop is kept so that a further 500 ms of looper time can be shown to
        // leave it exactly unchanged.
        double stoppedAt = Engine.getInstance().time();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stoppedAt, Engine.getInstance().time(), 0);
    }

    @Test
    public void valuesGetAnSIPrefix() {
        // Fixed to US so the expected strings use a dot as the decimal separator.
        Locale.setDefault(Locale.US);
        // Each row holds the input, the expected number and the expected prefix; e.g. 0.0125 gives
        // 12.5 with m, 2.5E-7 gives 250 with n, 1.23456 gives 1.235 with no prefix, and 0 gives 0
        // with no prefix.
        String[][] cases = {{"0.0125", "12.5", "m"}, {"0", "0", ""}, {"1500", "1.5", "k"}, {"2.5E-7", "250", "n"},
                {"-0.002", "-2", "m"}, {"1.23456", "1.235", ""}};
        for (String[] c : cases) {
            TMath.FormatedValue v = TMath.getValueUnit(Double.parseDouble(c[0]), "s", 3);
            // The input string is the assertion message, so a failure names its row.
            assertEquals(c[0], c[1], v.getFormated());
            assertEquals(c[0], c[2], v.getUnit());
        }
    }

    @Test
    public void oscilloscopePanelWorksWhileStoppedAndResizesByItsBar() throws Exception {
        // Runs the examples command, then returns a result to the request it started, as if the
        // picker had chosen the example file.
        Commands.get(R.id.menu_examples).execute(workspace);
        shadowOf(workspace).receiveResult(shadowOf(workspace).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("REQUEST_OPEN_EXAMPLE_KEY_FILE", "examples/" + WorkspaceTest.EXAMPLE));
        // The idle lets the example finish loading, which is when its oscilloscope panel appears.
        idle();
        OscilloscopeUIContainer panel = panel();
        // Dragging moves the panel and tells the engine where it is.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // DOWN at x 10 and MOVE to x 40 is a 30 px drag, so leftMargin must grow by exactly 30.
        int left = lp.leftMargin;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 10, 0));
        assertEquals(left + 30, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
        // Dragging the bar under the plot down makes the plot taller.
        View plot = panel.findViewById(R.id.oscilloscope), bar = panel.findViewById(R.id.resize_container);
        // The bar is dragged from y 10 to y 50, so the plot's height must grow by exactly 40.
        int height = plot.getLayoutParams().height;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals(height + 40, plot.getLayoutParams().height);
        // While stopped, properties open the element properties of that oscilloscope...
        panel.findViewById(R.id.button_oscilloscope_properties).performClick();
        // The properties button starts ActivityElementProperties named as an oscilloscope.
        Intent properties = shadowOf(workspace).getNextStartedActivity();
        assertEquals(ActivityElementProperties.class.getName(), properties.getComponent().getClassName());
        assertEquals(workspace.getString(R.string.oscilloscope), properties.getStringExtra(ActivityElementProperties.WIDGET_NAME_ID));
        // ...and export writes a JPEG of the plot.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // From the override above, AsyncTasks run inline, so the export has finished by the idle
        // that follows OK.
        panel.findViewById(R.id.button_oscilloscope_export).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.export_edit)).setText("scope");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file name starts with the entered name and a dash, and exactly one such file must
        // exist in the DroidTesla folder of external storage.
        String[] files = new File(Environment.getExternalStorageDirectory(), "DroidTesla").list((d, n) -> n.startsWith("scope-"));
        assertEquals(1, files.length);
        // While running the panel stays, and both buttons do nothing.
        startStop.performClick();
        idle();
        // Starting the engine keeps the same panel object in place.
        assertSame(panel, panel());
        // Cleared so the null check below only sees what the next click would start.
        shadowOf(workspace).clearNextStartedActivities();
        panel.findViewById(R.id.button_oscilloscope_properties).performClick();
        assertNull(shadowOf(workspace).getNextStartedActivity());
        // The newest dialog is kept so the export click can be shown to open no new one.
        Dialog shown = ShadowAlertDialog.getLatestDialog();
        panel.findViewById(R.id.button_oscilloscope_export).performClick();
        assertSame(shown, ShadowAlertDialog.getLatestDialog());
        // The engine is stopped again before the new document below is started.
        startStop.performClick();
        // Another document takes the panel away.
        TApp.getTApp().startNewInvodeAndWait(true);
        idle();
        // After the new document, main_view holds no panel.
        assertNull(panel());
    }
}
