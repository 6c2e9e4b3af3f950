package org.jalratec.droidtesla.visual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.jalratec.droidtesla.ActivityElementProperties;
import org.jalratec.droidtesla.ActivityLifeCycleCallback;
import org.jalratec.droidtesla.BaseMapRActivity;
import org.jalratec.droidtesla.ConnectionManager;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.commands.toolbar.PendingToolbarAction;
import org.jalratec.droidtesla.commands.toolbar.ToolbarCommandManager;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;

/**
 * The workspace view. The engine keeps its view transform and draws the document; the view hands
 * the engine its activity and the oscilloscope panels it shows, and runs the toolbar's pending
 * action where the user taps. Other touches go to the engine, which selects the widget under them;
 * a long press on the selection opens the selection menu.
 */
public class TUIView extends View implements ActivityLifeCycleCallback, WidgetSelectionListener {

    private final HashMap<String, OscilloscopeUIContainer> oscilloscopes = new HashMap<String, OscilloscopeUIContainer>();
    /** The selection as the engine last reported it. */
    private ArrayList<Widget> selection = new ArrayList<Widget>();

    public TUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selection.isEmpty()) {
                    return false;
                }
                showSelectionMenu(selection);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap runs the active toolbar command's pending action at the tapped point; without one
        // the touch goes to the engine, and to the long press detection.
        if (!Engine.getInstance().isStarted()) {
            PendingToolbarAction action = ToolbarCommandManager.getInstance().getPendingToolbarAction();
            if (action == null) {
                native_touch(event.getAction(), event.getX(), event.getY());
                super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                action.performAction(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    public void widgetSelectionChanged(WidgetSelectionEvent e) {
        selection = e.selected;
    }

    /**
     * A plain list of what TApp allows for the selection: properties, rotation and flips for one
     * widget, connecting for two, sending to back and deleting for any.
     */
    private void showSelectionMenu(final ArrayList<Widget> selected) {
        TApp app = TApp.getTApp();
        Widget first = selected.get(0);
        final ArrayList<Integer> items = new ArrayList<Integer>();
        if (selected.size() == 1) {
            if (app.isPropertiable(first)) {
                items.add(R.string.selection_properties);
            }
            if (app.isRotable(first)) {
                items.add(R.string.selection_rotate_left);
                items.add(R.string.selection_rotate_right);
            }
            if (app.isFlippable(first)) {
                items.add(R.string.selection_flip_horizontal);
                items.add(R.string.selection_flip_vertical);
            }
        } else if (selected.size() == 2 && (app.isConnectable(first) || app.isConnectable(selected.get(1)))) {
            items.add(R.string.selection_connect);
        }
        items.add(R.string.selection_send_to_back);
        boolean deletable = true;
        for (Widget w : selected) {
            deletable &= app.isDeletable(w);
        }
        if (deletable) {
            items.add(R.string.delete);
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getContext().getString(items.get(i));
        }
        new AlertDialog.Builder(getContext()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runSelectionAction(items.get(which), selected);
                invalidate();
            }
        }).show();
    }

    private void runSelectionAction(int item, ArrayList<Widget> selected) {
        TApp app = TApp.getTApp();
        Widget first = selected.get(0);
        switch (item) {
            case R.string.selection_properties:
                Intent i = new Intent(getContext(), ActivityElementProperties.class);
                i.putExtra(ActivityElementProperties.PROPERTIES_ID, app.getProperties(first));
                i.putExtra(ActivityElementProperties.WIDGET_ID, first.id);
                // A chip made from the user's subcircuit is not in the registry: it opens as an IC,
                // with a category for each of its property sets.
                ElementFactory.Element element = ElementFactory.getElement(app.getWidgetType(first));
                i.putExtra(ActivityElementProperties.WIDGET_NAME_ID, element == null ? getContext().getString(R.string.ic) : element.getName());
                getContext().startActivity(i);
                break;
            case R.string.selection_connect:
                Widget second = selected.get(1);
                BaseMapRActivity activity = (BaseMapRActivity) getContext();
                if (app.isConnectable(first) && app.isConnectable(second)) {
                    new ConnectionManager(app.getWidgetName(first), app.getWidgetName(second),
                            app.getConnectionEndPoints(first), app.getConnectionEndPoints(second), activity).createDialog();
                } else {
                    // A widget with no terminals to choose, such as a junction, is joined as a whole.
                    Widget junction = app.isConnectable(first) ? second : first;
                    Widget other = junction == first ? second : first;
                    new ConnectionManager(junction, app.getWidgetName(other), app.getConnectionEndPoints(other), activity).createDialog();
                }
                break;
            case R.string.selection_rotate_left:
                app.rotateLeft(first);
                break;
            case R.string.selection_rotate_right:
                app.rotateRight(first);
                break;
            case R.string.selection_flip_horizontal:
                app.flipHorizontal(first);
                break;
            case R.string.selection_flip_vertical:
                app.flipVertical(first);
                break;
            case R.string.selection_send_to_back:
                app.sendToBackWidget();
                break;
            case R.string.delete:
                app.deleteSelection();
                break;
        }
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
        TApp.getTApp().addWidgetSelectionListener(this);
    }

    @Override
    public void onDestroy(Activity activity) {
        native_set_view(null, null);
        TApp.getTApp().removeWidgetSelectionListener(this);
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

    /** A touch no toolbar action takes; the engine reports selection changes to TApp. */
    private native void native_touch(int action, float x, float y);
}
