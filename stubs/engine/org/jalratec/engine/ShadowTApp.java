// Stand-in for the native engine libtesla_native: TApp's natives, answered by EngineStandIn.
package org.jalratec.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.jalratec.droidtesla.TApp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
    protected void native_stop(long nativeInstance) throws InterruptedException {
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
}
