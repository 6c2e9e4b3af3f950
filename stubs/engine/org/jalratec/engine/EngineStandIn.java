// Stand-in for the native engine libtesla_native (circuit simulator and Skia renderer): plain document state, no solving, no real rendering.
package org.jalratec.engine;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TaskListener;
import org.jalratec.droidtesla.commands.toolbar.ToolbarCommandManager;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.UIUtils;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The open document and the engine's state, shared by the shadows of the classes that declare
 * natives. Calls arrive on the caller's thread and the engine answers on it, except that
 * oscilloscope panels are removed off the main thread, as UIUtils demands.
 */
public class EngineStandIn {

    public static final String VERSION = "5.0";
    /** Size of a widget's box in document units. */
    static final float BOX = 60;

    public static class Widget {
        public long id;
        public String type;
        public String ic;
        public float x, y;
        /** Property key to its attributes (key, title, editor, value, unit, symbol, max). */
        public final LinkedHashMap<String, LinkedHashMap<String, String>> properties = new LinkedHashMap<>();
    }

    public static final ArrayList<Widget> widgets = new ArrayList<>();
    static final ArrayDeque<Widget> undo = new ArrayDeque<>();
    static final ArrayDeque<Widget> redo = new ArrayDeque<>();
    static final HashMap<Long, TaskListener> listeners = new HashMap<>();
    static final HashMap<Long, int[]> scopeMargins = new HashMap<>();
    static long nextId, nextListener;
    public static boolean circuit, modified, running, coloredWires;
    public static int labelSettingsApplied;
    public static String projectName;
    static String rootDir;
    static long startedAt;
    static double lastTime;
    /** View transform: document point p shows at p * zoom + offset. */
    public static float zoom, offsetX, offsetY;
    static Activity activity;
    static HashMap<String, OscilloscopeUIContainer> oscilloscopes;

    static void reset() {
        widgets.clear();
        undo.clear();
        redo.clear();
        listeners.clear();
        scopeMargins.clear();
        nextId = 1;
        circuit = true;
        modified = running = coloredWires = false;
        labelSettingsApplied = 0;
        projectName = "";
        lastTime = 0;
        zoom = 1;
        offsetX = offsetY = 0;
        activity = null;
        oscilloscopes = null;
        // Robolectric keeps static state from test to test, where a device would start a new
        // process: the app starts with its process-wide singletons unset.
        ReflectionHelpers.setStaticField(Util.class, "util", null);
        ReflectionHelpers.setStaticField(Engine.class, "engine", null);
        ReflectionHelpers.setStaticField(ActivityWorkspace.class, "TRIAL_SHOWN", false);
        ReflectionHelpers.setField(ToolbarCommandManager.getInstance(), "current", null);
    }

    // ---- document ----

    static void startNew(boolean isCircuit) {
        widgets.clear();
        undo.clear();
        redo.clear();
        circuit = isCircuit;
        modified = false;
        projectName = "";
        opened();
    }

    static void addWidget(String type, String ic, float x, float y) {
        Widget w = newWidget(type, ic, (x - offsetX) / zoom, (y - offsetY) / zoom);
        widgets.add(w);
        undo.push(w);
        redo.clear();
        modified = true;
    }

    static Widget newWidget(String type, String ic, float x, float y) {
        Widget w = new Widget();
        w.id = nextId++;
        w.type = type;
        w.ic = ic;
        w.x = x;
        w.y = y;
        try {
            File f = new File(rootDir, "elements/" + type + ".xml");
            if (f.exists()) {
                NodeList list = parse(new FileInputStream(f)).getElementsByTagName("property");
                for (int i = 0; i < list.getLength(); i++) {
                    Element p = (Element) list.item(i);
                    LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
                    for (int a = 0; a < p.getAttributes().getLength(); a++)
                        attrs.put(p.getAttributes().item(a).getNodeName(), p.getAttributes().item(a).getNodeValue());
                    w.properties.put(p.getAttribute("key"), attrs);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return w;
    }

    static void undo() {
        Widget w = undo.pop();
        widgets.remove(w);
        redo.push(w);
        modified = true;
    }

    static void redo() {
        Widget w = redo.pop();
        widgets.add(w);
        undo.push(w);
        modified = true;
    }

    static Widget widget(long id) {
        for (Widget w : widgets)
            if (w.id == id)
                return w;
        return null;
    }

    static RectF bounds() {
        RectF r = new RectF();
        for (Widget w : widgets) {
            if (r.isEmpty())
                r.set(w.x, w.y, w.x + BOX, w.y + BOX);
            else
                r.union(w.x, w.y, w.x + BOX, w.y + BOX);
        }
        return r;
    }

    static boolean draw(Bitmap bitmap) {
        // TApp pads the bitmap by 100, so the document starts 50 in.
        RectF b = bounds();
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        for (Widget w : widgets)
            c.drawRect(w.x - b.left + 50, w.y - b.top + 50, w.x - b.left + 50 + BOX, w.y - b.top + 50 + BOX, p);
        return true;
    }

    // ---- files ----

    static Document parse(InputStream in) throws Exception {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    static void open(long listener, String name, InputStream in) {
        TaskListener l = listeners.get(listener);
        l.taskStarted();
        boolean ok = false;
        try {
            Element root = parse(in).getDocumentElement();
            String version = root.getAttribute("tesla_version");
            if (!"project".equals(root.getTagName()) || version.isEmpty())
                throw new IllegalArgumentException("not a project file");
            if (Double.parseDouble(version) > Double.parseDouble(VERSION)) {
                l.taskFaild(100, version);
            } else {
                widgets.clear();
                undo.clear();
                redo.clear();
                NodeList list = root.getElementsByTagName("widget");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    Widget w = newWidget(e.getAttribute("type"), e.getAttribute("ic"),
                            Float.parseFloat(e.getAttribute("x")), Float.parseFloat(e.getAttribute("y")));
                    NodeList props = e.getElementsByTagName("property");
                    for (int p = 0; p < props.getLength(); p++) {
                        Element pe = (Element) props.item(p);
                        LinkedHashMap<String, String> attrs = w.properties.get(pe.getAttribute("key"));
                        if (attrs != null) {
                            attrs.put("value", pe.getAttribute("value"));
                            attrs.put("unit", pe.getAttribute("unit"));
                        }
                    }
                    widgets.add(w);
                }
                circuit = !"subcircuit".equals(root.getAttribute("type"));
                projectName = name;
                modified = false;
                ok = true;
                l.taskSucceed();
            }
        } catch (Exception e) {
            l.taskFaild(101, e.getMessage());
        }
        l.taskEnded();
        if (ok)
            opened();
    }

    static void openExample(long listener, String path, AssetManager assets) {
        String name = path.startsWith("examples/") ? path : "examples/" + path;
        try {
            open(listener, name, assets.open(name));
        } catch (Exception e) {
            fail(listener, 101, e.getMessage());
        }
    }

    static void openProject(long listener, String path) {
        try {
            open(listener, path, new FileInputStream(path));
        } catch (Exception e) {
            fail(listener, 101, e.getMessage());
        }
    }

    static void fail(long listener, int code, String message) {
        TaskListener l = listeners.get(listener);
        l.taskStarted();
        l.taskFaild(code, message);
        l.taskEnded();
    }

    /** Writes the project to path and names the document after it; overwrite and saveAs change nothing here. */
    static void save(long listener, String path) {
        TaskListener l = listeners.get(listener);
        l.taskStarted();
        int pins = 0;
        for (Widget w : widgets)
            if ("pin".equals(w.type))
                pins++;
        if (!circuit && pins < 2) {
            l.taskFaild(105, "");
        } else {
            try (FileWriter out = new FileWriter(path)) {
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project tesla_version=\"" + VERSION
                        + "\" type=\"" + (circuit ? "circuit" : "subcircuit") + "\">\n");
                for (Widget w : widgets) {
                    out.write("    <widget id=\"" + w.id + "\" type=\"" + esc(w.type) + "\" ic=\"" + esc(w.ic)
                            + "\" x=\"" + w.x + "\" y=\"" + w.y + "\">\n");
                    for (Map<String, String> p : w.properties.values())
                        out.write("        <property key=\"" + esc(p.get("key")) + "\" value=\"" + esc(p.get("value"))
                                + "\" unit=\"" + esc(p.get("unit")) + "\"/>\n");
                    out.write("    </widget>\n");
                }
                out.write("</project>\n");
                projectName = path;
                modified = false;
                l.taskSucceed();
            } catch (Exception e) {
                l.taskFaild(0, e.getMessage());
            }
        }
        l.taskEnded();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** What the engine does after opening or starting a document. */
    static void opened() {
        ReflectionHelpers.callInstanceMethod(TApp.getTApp(), "proejctTypeOpened", ClassParameter.from(boolean.class, circuit));
        ReflectionHelpers.callInstanceMethod(TApp.getTApp(), "workspaceOpened");
    }

    // ---- simulation ----

    static void start() {
        if (running)
            return;
        running = true;
        startedAt = SystemClock.uptimeMillis();
        engineEvent(0, null);
        for (Widget w : widgets) {
            if ("Oscilloscope".equals(w.type) && activity != null) {
                int[] m = scopeMargins.containsKey(w.id) ? scopeMargins.get(w.id) : new int[]{(int) w.x, 100};
                UIUtils.addOscilloscope(activity, w.id, w.id, oscilloscopes, 300, 200, m[0], m[1], Color.YELLOW,
                        ElementFactory.getElementName(w.type));
            }
        }
    }

    static void stop() throws InterruptedException {
        if (!running)
            return;
        lastTime = time();
        running = false;
        if (oscilloscopes != null && !oscilloscopes.isEmpty()) {
            final Activity a = activity;
            final HashMap<String, OscilloscopeUIContainer> map = oscilloscopes;
            Thread t = new Thread(() -> {
                for (String key : new ArrayList<>(map.keySet()))
                    UIUtils.removeOscilloscope(a, map, key);
            });
            t.start();
            t.join();
        }
        engineEvent(1, null);
    }

    static double time() {
        return running ? (SystemClock.uptimeMillis() - startedAt) / 1000.0 : lastTime;
    }

    static void engineEvent(int type, String message) {
        ReflectionHelpers.callInstanceMethod(Engine.getInstance(), "engineEvent",
                ClassParameter.from(int.class, type), ClassParameter.from(String.class, message));
    }

    // ---- property sets (a widget's set has the widget's id as handle) ----

    static String read(long handle) {
        StringBuilder s = new StringBuilder("<properties>");
        Widget w = widget(handle);
        if (w != null) {
            for (Map<String, String> p : w.properties.values()) {
                s.append("<property");
                for (Map.Entry<String, String> a : p.entrySet())
                    s.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
                s.append("/>");
            }
        }
        return s.append("</properties>").toString();
    }

    static void write(long handle, String key, String value, String unit) {
        LinkedHashMap<String, String> p = widget(handle).properties.get(key);
        p.put("value", value);
        if (unit != null)
            p.put("unit", unit);
    }
}
