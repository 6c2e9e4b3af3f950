/*
 * Holds the application-wide link to a native engine. onCreate loads the shared libraries and
 * creates one native instance, whose handle nearly every other method passes to a native call. It
 * then gives the engine the display density, a settings directory, and settings files copied from
 * the assets on first run. Most public methods only forward a widget id, a path or a flag to the
 * matching native method. Selection, workspace and project-type notices are wrapped in Messages
 * for a main-looper Handler, so the selection model, the workspace listeners and the Otto bus are
 * reached only on the UI thread.
 */
package org.jalratec.droidtesla;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.TFileUtils;
import org.jalratec.droidtesla.util.TLog;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.Widget;
import org.jalratec.droidtesla.visual.WidgetSelectionAction;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;
import org.jalratec.droidtesla.visual.WidgetSelectionListener;
import org.jalratec.droidtesla.visual.WidgetSelectionModel;

public class TApp extends Application {
    /**
     * Handle returned by native_create. It stays 0 until onCreate runs and is then the first
     * argument of almost every native call below.
     */
    private long native_instance;
    /**
     * Set in onCreate and read through getTApp, so it is null before the application has been
     * created.
     */
    private static TApp teslaApplication;
    private WidgetSelectionModel model = new WidgetSelectionModel();
    /**
     * ThreadEnforcer.MAIN makes Otto throw when register, unregister or post runs off the main
     * thread. That is why project-type notices pass through mHandler before reaching bus.post.
     */
    private Bus bus = new Bus(ThreadEnforcer.MAIN);
    /**
     * These what codes are read by the handler built in onCreate, and each one decides which type
     * msg.obj is cast to.
     */
    private final int MESSAGE_WIDGET_SELECTION_EVENT = 100;
    private final int MESSAGE_WORKSPACE_EVENT = 101;
    private final int MESSAGE_PROJECT_TYPE_OPENED = 102;

    public Bus getBus() {
        return bus;
    }

    public static TApp getTApp() {
        return teslaApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //load so libs
        try {
            // A link failure is only logged, so onCreate carries on and the first native call,
            // native_create, then throws UnsatisfiedLinkError itself.
            System.loadLibrary("c++_shared");
            System.loadLibrary("skia_android");
            System.loadLibrary("tesla_native");
        } catch (UnsatisfiedLinkError ule) {
            Log.d("DroidTeslaNative", "Link Error: " + ule);
        }
        // Stored before the native instance is created, so code reached through getTApp during the
        // rest of onCreate already sees this application.
        teslaApplication = this;
        //init native, set density
        native_instance = native_create();
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
        // sceneSelectionEvent, workspaceOpened or proejctTypeOpened. Messages are handled in the
        // order they were sent.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // msg.what picks the cast. A WidgetSelectionEvent goes to the selection model, a
                // WorkspaceEvent goes to each workspace listener in registration order, and a
                // Boolean is wrapped in ProjectTypeOpened and posted on the bus.
                if (msg.what == MESSAGE_WIDGET_SELECTION_EVENT) {
                    WidgetSelectionEvent event = (WidgetSelectionEvent) msg.obj;
                    model.fireEvent(event);
                } else if (msg.what == MESSAGE_WORKSPACE_EVENT) {
                    WorkspaceEvent workspaceEvent = (WorkspaceEvent) msg.obj;
                    // The loop runs over the live list, so a listener must not add or remove
                    // workspace listeners from inside workspaceEvent, or the iterator throws
                    // ConcurrentModificationException.
                    for (WorkspaceListener listener : workspaceListeners) {
                        listener.workspaceEvent(workspaceEvent);
                    }
                } else if (msg.what == MESSAGE_PROJECT_TYPE_OPENED) {
                    bus.post(new ProjectTypeOpened((Boolean) msg.obj));
                }
            }
        };
        Engine.init();
        Util.init(this);
        // density is the scale factor and densityDpi the raw dots per inch, with density equal to
        // densityDpi / 160; for example, a 320 dpi screen gives 2.0. The native side receives both
        // values.
        float density = getResources().getDisplayMetrics().density;
        native_set_density(native_instance, density);
        native_set_density_dpi(native_instance, getResources().getDisplayMetrics().densityDpi);
        // The root must be set before the loaders below, which copy files into this same directory
        // and pass their absolute paths to the native instance.
        native_set_root_file(native_instance, dirSetings().getAbsolutePath());
        // Workspace settings and the two themes load first, then the animation settings, then the
        // element files; every copy writes only under dirSetings().
        loadWorkspaceSettings();
        loadAnimationSettings();
        loadElelements();
        // The commercial flag is always false here, while the trial-expired flag is taken from
        // Util.
        native_set_commercial(native_instance, false);
        native_set_trial_period_expired(native_instance, Util.TRIAL_VERSION_EXPIRED);
    }

    /**
     * Only examples receive the AssetManager, so the native side can read the example path from
     * the packaged assets. The listener reaches native code only as its native handle.
     */
    public void openExample(String path, TaskListener taskListener) {
        native_open_example(native_instance, taskListener.getNativeHandle(), path, getAssets());
    }

    public void openProject(String path, TaskListener taskListener) {
        native_open_project(native_instance, taskListener.getNativeHandle(), path);
    }

    /**
     * overwrite and saveAs are forwarded unchanged. The Java side does no existence check of its
     * own before saving.
     */
    public void saveProject(String path, TaskListener taskListener, boolean overwrite, boolean saveAs) {
        native_save_project(native_instance, taskListener.getNativeHandle(), path, overwrite, saveAs);
    }

    public void start() {
        native_start(native_instance);
    }

    public void stop() {
        native_stop(native_instance);
    }

    public void startNew(boolean editorDocument) {
        native_start_new(native_instance, editorDocument);
    }

    /**
     * Calls native_start_new_invoke_and_wait instead of native_start_new; this wrapper adds no
     * waiting or threading of its own.
     */
    public void startNewInvodeAndWait(boolean editorDocument) {
        native_start_new_invoke_and_wait(native_instance, editorDocument);
    }

    public void setCircuit(boolean show) {
        native_set_circuit(native_instance, show);
    }

    /**
     * Builds the event on the calling thread but delivers it on the main thread through mHandler,
     * which must already exist, so onCreate must have run. firstPress alone picks the action, true
     * giving WIDGET_ADDED and false WIDGET_REMOVED, whatever the two lists hold.
     */
    public void sceneSelectionEvent(ArrayList<Widget> selected, ArrayList<Widget> removed, boolean firstPress) {
        WidgetSelectionEvent event = new WidgetSelectionEvent(this,
                firstPress ? WidgetSelectionAction.WIDGET_ADDED : WidgetSelectionAction.WIDGET_REMOVED,
                selected, removed);
        Message message = new Message();
        message.obj = event;
        message.what = MESSAGE_WIDGET_SELECTION_EVENT;
        mHandler.sendMessage(message);
    }

    public void addWidgetSelectionListener(WidgetSelectionListener listener) {
        model.addWidgetSelectionListener(listener);
    }

    public void removeWidgetSelectionListener(WidgetSelectionListener listener) {
        model.removeWidgetSelectionListener(listener);
    }

    public void cancelSelection() {
        native_cancel_selection(native_instance);
    }

    public void sendToBackWidget() {
        native_send_to_back_widget(native_instance);
    }

    public void deleteSelection() {
        native_delete_selection(native_instance);
    }

    /**
     * Rotate and flip send only widget.id, so the change applies to whatever the native instance
     * holds under that id.
     */
    public void rotateLeft(Widget widget) {
        native_rotate_left(native_instance, widget.id);
    }

    public void rotateRight(Widget widget) {
        native_rotate_right(native_instance, widget.id);
    }

    public void flipHorizontal(Widget widget) {
        native_flip_horizontal(native_instance, widget.id);
    }

    public void flipVertical(Widget widget) {
        native_flip_vertical(native_instance, widget.id);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize(native_instance);
    }

    /**
     * canUndo/undo and canRedo/redo all work on the same native transaction history, so an undo
     * changes what both can* queries report next.
     */
    public boolean canUndo() {
        return native_can_undo_transaction(native_instance);
    }

    public void undo() {
        native_undo_transaction(native_instance);
    }

    public boolean canRedo() {
        return native_can_redo_transaction(native_instance);
    }

    public void redo() {
        native_redo_transaction(native_instance);
    }

    /**
     * Only ElementIC elements carry a path. Every other element sends an empty path along with its
     * type and the drop position x, y.
     */
    public void addWidget(ElementFactory.Element element, float x, float y) {
        String path = "";
        if (element instanceof ElementFactory.ElementIC) {
            path = ((ElementFactory.ElementIC) element).path;
        }
        native_add_widget(native_instance, element.type, path, x, y);
    }

    public void setVsible(Widget widget, boolean visible) {
        native_set_visible(native_instance, widget.id, visible);
    }

    public void connect(Widget from, Widget to) {
        native_connect(native_instance, from.id, to.id);
    }

    public void coloredWire(boolean colored) {
        native_colored_wire(native_instance, colored);
    }

    public boolean isPropertiable(Widget widget) {
        return native_is_propertiable(native_instance, widget.id);
    }

    /**
     * The long comes straight from native_get_properties. The overload taking a raw id serves
     * callers that hold no Widget.
     */
    public long getProperties(Widget widget) {
        return native_get_properties(native_instance, widget.id);
    }

    public long getProperties(long id) {
        return native_get_properties(native_instance, id);
    }

    public boolean isRotable(Widget widget) {
        return native_is_rotable(native_instance, widget.id);
    }

    public boolean isFlippable(Widget widget) {
        return native_is_flippable(native_instance, widget.id);
    }

    public boolean isDeletable(Widget widget) {
        return native_is_deletable(native_instance, widget.id);
    }

    public boolean isConnectable(Widget widget) {
        return native_is_connectable(native_instance, widget.id);
    }

    /**
     * The list is built natively and returned to the caller as it is.
     */
    public ArrayList<TConnectionEndPoint> getConnectionEndPoints(Widget widget) {
        return native_get_connection_end_points(native_instance, widget.id);
    }

    public String getWidgetName(Widget widget) {
        return native_get_widget_name(native_instance, widget.id);
    }

    public String getWidgetType(Widget widget) {
        return native_get_widget_type(native_instance, widget.id);
    }

    public String getWidgetType(long id) {
        return native_get_widget_type(native_instance, id);
    }

    private native long native_create();

    /**
     * Each native method declared from here on takes the handle from native_create as its first
     * argument.
     */
    private native void native_add_widget(long nativeInstance,
                                          String type, String path, float x, float y);

    private native void native_start(long nativeInstance);

    private native void native_stop(long nativeInstance);

    private native void native_set_visible(long nativeInstance,
                                           long id, boolean flag);

    private native boolean native_is_deletable(long nativeInstance, long widgetID);

    private native void native_delete_selection(long nativeInstance);

    private native boolean native_is_rotable(long nativeInstance, long widgetID);

    private native void native_rotate_left(long nativeInstance, long widgetID);

    private native void native_rotate_right(long nativeInstance, long widgetID);

    private native boolean native_is_flippable(long nativeInstance, long widgetID);

    private native void native_flip_horizontal(long nativeInstance, long widgetID);

    private native void native_flip_vertical(long nativeInstance, long widgetID);

    private native void native_finalize(long nativeInstance);

    private native boolean native_is_propertiable(long nativeInstance,
                                                  long widgetID);

    private native long native_get_properties(long nativeInstance,
                                              long widgetID);

    private native void native_connect(long nativeInstance, long id1, long id2);

    private native boolean native_is_connectable(long nativeInstance,
                                                 long widgetID);

    private native ArrayList<TConnectionEndPoint> native_get_connection_end_points(long nativeInstance,
                                                                                   long widgetID);

    private native void native_colored_wire(long nativeInstance, boolean colored);

    private native void native_set_density(long nativeInstance, float density);

    private native void native_set_density_dpi(long nativeInstance, int density);

    private native void native_undo_transaction(long nativeInstance);

    private native boolean native_can_undo_transaction(long nativeInstance);

    private native boolean native_can_redo_transaction(long nativeInstance);

    private native void native_redo_transaction(long nativeInstance);

    /**
     * loadWorkspaceSettings passes 30000 for both h and v.
     */
    private native void native_load_workspace_properties(long nativeInstance,
                                                         String file,
                                                         String theme1,
                                                         String theme2,
                                                         int h,
                                                         int v);

    private native void native_set_root_file(long nativeInstance, String path);

    public native String native_get_project_name(long nativeInstance);

    private native void native_send_to_back_widget(long nativeInstance);

    private native void native_cancel_selection(long nativeInstance);

    private native void native_load_animation_properties(long nativeInstance,
                                                         String path);

    private native void native_set_commercial(long nativeInstance, boolean commercial);

    private native void native_set_trial_period_expired(long nativeInstance, boolean expired);

    private native String native_get_widget_name(long nativeInstance,
                                                 long widgetID);

    private native String native_get_widget_type(long nativeInstance,
                                                 long widgetID);

    private native void native_open_example(long nativeInstance,
                                            long nativeTaskListener,
                                            String filePath,
                                            AssetManager assetManager);

    private native void native_open_project(long nativeInstance,
                                            long nativeTaskListener,
                                            String filePath);

    public native void native_save_project(long nativeInstance,
                                           long nativeTaskListener,
                                           String filePath,
                                           boolean overwrite,
                                           boolean saveAs);

    private native void native_start_new(long nativeInstance, boolean editorDocument);

    private native void native_start_new_invoke_and_wait(long nativeInstance, boolean editorDocument);

    private native void native_set_circuit(long nativeInstance, boolean show);

    private native int native_circuit_size(long nativeInstance);

    public native boolean native_is_current_project_modified(long nativeInstance);

    private native boolean native_draw_on_bitmap(long nativeInstance, Bitmap bitmap);

    private native RectF native_project_bounds(long nativeInstance);

    private native void native_apply_label_settings(long nativeInstance);

    private native int native_prefered_height(long nativeInstance);

    private native int native_prefered_width(long nativeInstance);

    private native int native_chip_properties_count(long nativeInstance, long id);

    private native String native_chip_properties_name(long nativeInstance, long id, int index);

    private native long native_chip_properties(long nativeInstance, long id, int index);

    private native boolean native_is_circuit(long nativeInstance);

    /**
     * Prefers the external cache and falls back to internal cache storage when getExternalCacheDir
     * returns null, for example when external storage is unavailable. All settings copies live
     * here, so clearing the cache makes the next start copy the assets again.
     */
    File dirSetings() {
        File f = getExternalCacheDir();
        if (f != null) {
            return f;
        } else {
            return getCacheDir();
        }
    }

    /**
     * Filled by addWorkspaceListener and read by the main-thread handler loop with no locking, so
     * changes should also be made on the main thread.
     */
    ArrayList<WorkspaceListener> workspaceListeners = new ArrayList<WorkspaceListener>();

    private void loadAnimationSettings() {
        // The asset is copied only while the _v4 file is missing. Edits to the copy therefore
        // survive restarts, and changed asset contents are not picked up while the copy exists.
        File f = new File(dirSetings(), "current_animations_properties_v4.xml");
        if (!f.exists()) {
            InputStream is = TFileUtils.openAssetsStream(getAssets(), "current_animations_properties.xml");
            TFileUtils.copyFileUsingFileStreams(is, f);
        }
        native_load_animation_properties(native_instance, f.getAbsolutePath());
    }

    private void loadWorkspaceSettings() {
        // The workspace file and both theme files follow the same rule: each asset is copied to
        // its _v4 name only when that file does not exist yet.
        File f = new File(dirSetings(), "workspace_properties_v4.xml");
        if (!f.exists()) {
            InputStream is = TFileUtils.openAssetsStream(getAssets(), "workspace_properties.xml");
            TFileUtils.copyFileUsingFileStreams(is, f);
        }
        {
            File blackTheme = new File(dirSetings(), "theme_black_v4.xml");
            if (!blackTheme.exists()) {
                InputStream is = TFileUtils.openAssetsStream(getAssets(), "theme_black.xml");
                TFileUtils.copyFileUsingFileStreams(is, blackTheme);
            }
        }
        {
            File whiteTheme = new File(dirSetings(), "theme_white_v4.xml");
            if (!whiteTheme.exists()) {
                InputStream is = TFileUtils.openAssetsStream(getAssets(), "theme_white.xml");
                TFileUtils.copyFileUsingFileStreams(is, whiteTheme);
            }
        }
        {
            // The three paths are built again from dirSetings() and name the same files checked
            // above. Both grid values are 30000.
            native_load_workspace_properties(native_instance,
                    f.getAbsolutePath(), new File(dirSetings(), "theme_black_v4.xml").getAbsolutePath(), new File(dirSetings(), "theme_white_v4.xml").getAbsolutePath(),
                    30000,
                    30000);
        }
    }

    private void loadElelements() {
        // The folder is created first, so the per-file copies below have a parent directory to
        // write into.
        File elementsDir = new File(dirSetings(), "elements");
        if (!elementsDir.exists()) {
            elementsDir.mkdirs();
        }
        // Unlike the settings files, every asset under elements is copied on each start, with no
        // existence check.
        String files[] = TFileUtils.list(getAssets(), "elements");
        for (String file : files) {
            TFileUtils.copyFileUsingFileStreams(TFileUtils.openAssetsStream(getAssets(), "elements/" + file), new File(elementsDir, file));
        }
    }

    public int getStringID(String name) {
        // A null or empty name returns -1 without a lookup. getIdentifier itself returns 0 when no
        // resource matches.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        return getResources().getIdentifier(name, "string", getPackageName());
    }

    public int getArrayID(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        return getResources().getIdentifier(name, "array", getPackageName());
    }

    /**
     * A non-empty name must match an array resource; otherwise id 0 reaches getStringArray, which
     * throws Resources.NotFoundException.
     */
    public String[] getStringArray(String name) {
        if (TextUtils.isEmpty(name)) {
            return new String[]{};
        }
        return getResources().getStringArray(getArrayID(name));
    }

    /**
     * Same rule as getStringArray: an empty name gives an empty string, and an unknown name
     * reaches getString with id 0, which throws.
     */
    public String getString(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return getResources().getString(getStringID(name));
    }

    /**
     * A name starting with examples/ becomes a TFile built from the remaining string, for example
     * examples/demo gives TFile("demo"). Any other name is treated as a filesystem path. replace
     * removes every occurrence of examples/, not only the leading one, and an empty name returns
     * null.
     */
    public TFile getProjectFile() {
        String projectName = native_get_project_name(native_instance);
        if (TextUtils.isEmpty(projectName)) {
            return null;
        }
        if (projectName.startsWith("examples/")) {
            return new TFile(projectName.replace("examples/", ""));
        }
        return new TFile(new File(projectName));
    }

    /**
     * Created in onCreate. proejctTypeOpened skips sending while it is null, whereas
     * sceneSelectionEvent and workspaceOpened need onCreate to have run.
     */
    Handler mHandler;

    public int circuitSize() {
        return native_circuit_size(native_instance);
    }

    public void addWorkspaceListener(WorkspaceListener workspaceListener) {
        // A listener already in the list, by equals, is not added again, so it is notified once
        // per event.
        if (!workspaceListeners.contains(workspaceListener)) {
            workspaceListeners.add(workspaceListener);
        }
    }

    public void removeWorkspaceListener(WorkspaceListener workspaceListener) {
        workspaceListeners.remove(workspaceListener);
    }

    private void workspaceOpened() {
        Message message = new Message();
        // Bounds are read on the calling thread, and listeners receive the RectF as it was
        // returned when the message was posted.
        message.obj = new WorkspaceEvent(getTApp().getProjectBounds());
        message.what = MESSAGE_WORKSPACE_EVENT;
        mHandler.sendMessage(message);
    }

    private void proejctTypeOpened(boolean circuit) {
        if (mHandler != null) {
            Message message = new Message();
            // circuit is autoboxed to a Boolean, which matches the (Boolean) cast in
            // handleMessage.
            message.obj = circuit;
            message.what = MESSAGE_PROJECT_TYPE_OPENED;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Because of ThreadEnforcer.MAIN, both register and unregister must run on the main thread.
     * Otto throws if an object with subscriber methods is unregistered without having been
     * registered.
     */
    public void registerOnBus(Object o) {
        bus.register(o);
    }

    public void unregisterFromBus(Object o) {
        TLog.d("", "unregisterFromBus ="+o);
        bus.unregister(o);
    }

    public Bitmap exportProjectToBitmap() {
        RectF bounds = getTApp().getProjectBounds();
        // Width and height must both be positive. The bitmap is 100 px larger each way than the
        // truncated bounds, so bounds of 640.7 by 480 give 740 by 580. RGB_565 has no alpha
        // channel and uses 2 bytes per pixel.
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            //add padding
            Bitmap bitmap = Bitmap.createBitmap((int) bounds.width() + 100, (int) bounds.height() + 100, Bitmap.Config.RGB_565);
            // Returns null for missing or empty bounds, or when the native draw reports failure.
            if (native_draw_on_bitmap(native_instance, bitmap)) {
                return bitmap;
            }
        }
        return null;
    }

    public RectF getProjectBounds() {
        return native_project_bounds(native_instance);
    }

    public void applyLabelSettings() {
        native_apply_label_settings(native_instance);
    }

    public int preferedHeight() {
        return native_prefered_height(native_instance);
    }

    public int preferedWidth() {
        return native_prefered_width(native_instance);
    }

    public boolean isProjectModified() {
        return native_is_current_project_modified(native_instance);
    }

    public int chipPropertiesCount(long id) {
        return native_chip_properties_count(native_instance, id);
    }

    public String chipPropertiesName(long id, int index) {
        return native_chip_properties_name(native_instance, id, index);
    }

    public long chipProperties(long id, int index) {
        return native_chip_properties(native_instance, id, index);
    }

    public boolean isCircuit() {
        return native_is_circuit(native_instance);
    }

}
