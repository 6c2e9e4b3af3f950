// Stand-in for the native engine libtesla_native: TApp's natives, answered by EngineStandIn.
package org.jalratec.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TConnectionEndPoint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces each native method of TApp under Robolectric with Java that reads and writes the static
 * state of EngineStandIn, so the nativeInstance handle passed in is ignored and every TApp shares
 * one state. native_create resets that state and always returns handle 1.
 * native_start_new_invoke_and_wait does just what native_start_new does, and native_save_project
 * drops its overwrite and saveAs flags. The type, name, chip and connectable lookups do not check
 * for an unknown widget id. The properties, rotate, flip and delete checks instead answer by
 * whether EngineStandIn knows the id.
 */
@Implements(TApp.class)
public class ShadowTApp extends org.robolectric.shadows.ShadowApplication {

    @Implementation
    protected long native_create() {
        EngineStandIn.reset();
        return 1;
    }

    @Implementation
    protected void native_set_root_file(long nativeInstance, String path) {
        EngineStandIn.rootDir = path;
    }

    @Implementation
    protected void native_add_widget(long nativeInstance, String type, String path, float x, float y) {
        EngineStandIn.addWidget(type, path, x, y);
    }

    @Implementation
    protected void native_start(long nativeInstance) {
        EngineStandIn.start();
    }

    @Implementation
    protected void native_stop(long nativeInstance) {
        EngineStandIn.stop();
    }

    @Implementation
    protected boolean native_can_undo_transaction(long nativeInstance) {
        return !EngineStandIn.undo.isEmpty();
    }

    @Implementation
    protected void native_undo_transaction(long nativeInstance) {
        EngineStandIn.undo();
    }

    @Implementation
    protected boolean native_can_redo_transaction(long nativeInstance) {
        return !EngineStandIn.redo.isEmpty();
    }

    @Implementation
    protected void native_redo_transaction(long nativeInstance) {
        EngineStandIn.redo();
    }

    @Implementation
    protected long native_get_properties(long nativeInstance, long widgetID) {
        return EngineStandIn.widget(widgetID) == null ? 0 : widgetID;
    }

    @Implementation
    protected String native_get_widget_type(long nativeInstance, long widgetID) {
        return EngineStandIn.widget(widgetID).type;
    }

    @Implementation
    protected void native_colored_wire(long nativeInstance, boolean colored) {
        EngineStandIn.coloredWires = colored;
    }

    @Implementation
    protected void native_apply_label_settings(long nativeInstance) {
        EngineStandIn.labelSettingsApplied++;
    }

    @Implementation
    protected String native_get_project_name(long nativeInstance) {
        return EngineStandIn.projectName;
    }

    @Implementation
    protected void native_open_example(long nativeInstance, long nativeTaskListener, String filePath, AssetManager assetManager) {
        EngineStandIn.openExample(nativeTaskListener, filePath, assetManager);
    }

    @Implementation
    protected void native_open_project(long nativeInstance, long nativeTaskListener, String filePath) {
        EngineStandIn.openProject(nativeTaskListener, filePath);
    }

    @Implementation
    protected void native_save_project(long nativeInstance, long nativeTaskListener, String filePath, boolean overwrite, boolean saveAs) {
        EngineStandIn.save(nativeTaskListener, filePath);
    }

    @Implementation
    protected void native_start_new(long nativeInstance, boolean editorDocument) {
        EngineStandIn.startNew(editorDocument);
    }

    @Implementation
    protected void native_start_new_invoke_and_wait(long nativeInstance, boolean editorDocument) {
        EngineStandIn.startNew(editorDocument);
    }

    @Implementation
    protected int native_circuit_size(long nativeInstance) {
        return EngineStandIn.widgets.size();
    }

    @Implementation
    protected boolean native_is_current_project_modified(long nativeInstance) {
        return EngineStandIn.modified;
    }

    @Implementation
    protected boolean native_draw_on_bitmap(long nativeInstance, Bitmap bitmap) {
        return EngineStandIn.draw(bitmap);
    }

    @Implementation
    protected RectF native_project_bounds(long nativeInstance) {
        return EngineStandIn.bounds();
    }

    @Implementation
    protected boolean native_is_circuit(long nativeInstance) {
        return EngineStandIn.circuit;
    }

    @Implementation
    protected void native_set_commercial(long nativeInstance, boolean commercial) {
        EngineStandIn.commercial = commercial;
    }

    @Implementation
    protected void native_set_trial_period_expired(long nativeInstance, boolean expired) {
        EngineStandIn.trialExpired = expired;
    }

    @Implementation
    protected void native_cancel_selection(long nativeInstance) {
        EngineStandIn.cancelSelection();
    }

    @Implementation
    protected String native_get_widget_name(long nativeInstance, long widgetID) {
        return EngineStandIn.widgetName(EngineStandIn.widget(widgetID));
    }

    @Implementation
    protected boolean native_is_propertiable(long nativeInstance, long widgetID) {
        return EngineStandIn.isPropertiable(widgetID);
    }

    @Implementation
    protected int native_chip_properties_count(long nativeInstance, long id) {
        return EngineStandIn.widget(id).chip.size();
    }

    @Implementation
    protected String native_chip_properties_name(long nativeInstance, long id, int index) {
        return EngineStandIn.widgetName(EngineStandIn.widget(id).chip.get(index));
    }

    @Implementation
    protected long native_chip_properties(long nativeInstance, long id, int index) {
        return EngineStandIn.widget(id).chip.get(index).id;
    }

    @Implementation
    protected boolean native_is_connectable(long nativeInstance, long widgetID) {
        return !EngineStandIn.widget(widgetID).terminals.isEmpty();
    }

    @Implementation
    protected ArrayList<TConnectionEndPoint> native_get_connection_end_points(long nativeInstance, long widgetID) {
        return EngineStandIn.endPoints(widgetID);
    }

    @Implementation
    protected void native_connect(long nativeInstance, long id1, long id2) {
        EngineStandIn.connect(id1, id2);
    }

    @Implementation
    protected void native_set_visible(long nativeInstance, long id, boolean flag) {
        if (flag)
            EngineStandIn.visibleLabels.add(id);
        else
            EngineStandIn.visibleLabels.remove(id);
    }

    @Implementation
    protected boolean native_is_rotable(long nativeInstance, long widgetID) {
        return EngineStandIn.widget(widgetID) != null;
    }

    @Implementation
    protected void native_rotate_left(long nativeInstance, long widgetID) {
        EngineStandIn.rotate(widgetID, 3);
    }

    @Implementation
    protected void native_rotate_right(long nativeInstance, long widgetID) {
        EngineStandIn.rotate(widgetID, 1);
    }

    @Implementation
    protected boolean native_is_flippable(long nativeInstance, long widgetID) {
        return EngineStandIn.widget(widgetID) != null;
    }

    @Implementation
    protected void native_flip_horizontal(long nativeInstance, long widgetID) {
        EngineStandIn.flip(widgetID, true);
    }

    @Implementation
    protected void native_flip_vertical(long nativeInstance, long widgetID) {
        EngineStandIn.flip(widgetID, false);
    }

    @Implementation
    protected void native_send_to_back_widget(long nativeInstance) {
        EngineStandIn.sendToBack();
    }

    @Implementation
    protected boolean native_is_deletable(long nativeInstance, long widgetID) {
        return EngineStandIn.widget(widgetID) != null;
    }

    @Implementation
    protected void native_delete_selection(long nativeInstance) {
        EngineStandIn.deleteSelection();
    }
}
