package org.jalratec.droidtesla.visual;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

import org.jalratec.droidtesla.ActivityLifeCycleCallback;
import org.jalratec.droidtesla.commands.toolbar.PendingToolbarAction;
import org.jalratec.droidtesla.commands.toolbar.ToolbarCommandManager;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;

/**
 * The workspace view. The engine keeps its view transform and draws the document; the view hands
 * the engine its activity and the oscilloscope panels it shows, and runs the toolbar's pending
 * action where the user taps.
 */
public class TUIView extends View implements ActivityLifeCycleCallback {

    private final HashMap<String, OscilloscopeUIContainer> oscilloscopes = new HashMap<String, OscilloscopeUIContainer>();

    public TUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap runs the active toolbar command's pending action at the tapped point.
        if (event.getAction() == MotionEvent.ACTION_UP && !Engine.getInstance().isStarted()) {
            PendingToolbarAction action = ToolbarCommandManager.getInstance().getPendingToolbarAction();
            if (action != null) {
                action.performAction(event.getX(), event.getY());
            }
        }
        return true;
    }

    public boolean onKeyDownHandle(int keyCode, KeyEvent event) {
        return native_key_down(keyCode, event.getUnicodeChar());
    }

    public void center() {
        native_center(getWidth(), getHeight());
        invalidate();
    }

    public void oneHundredZoom() {
        zoom(Util.instance().getZoom100());
    }

    public void zoom(float zoom) {
        native_zoom(zoom);
        invalidate();
    }

    @Override
    public void afterViews(Activity activity) {
        native_set_view(activity, oscilloscopes);
    }

    @Override
    public void onDestroy(Activity activity) {
        native_set_view(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    /** The engine shows and removes oscilloscope panels in this activity through UIUtils. */
    private native void native_set_view(Activity activity, HashMap<String, OscilloscopeUIContainer> oscilloscopes);

    private native void native_center(int width, int height);

    private native void native_zoom(float zoom);

    private native boolean native_key_down(int keyCode, int unicodeChar);
}
