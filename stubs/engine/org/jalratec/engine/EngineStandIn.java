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
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jalratec.droidtesla.ActivityWorkspace;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TConnectionEndPoint;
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
        /** A chip's property set: its widget's id in the subcircuit file, which names it. */
        public long part;
        public String type;
        public String ic;
        public float x, y;
        /** Quarter turns to the right. */
        public int rotation;
        public boolean flipHorizontal, flipVertical;
        /** Property key to its attributes (key, title, editor, value, unit, symbol, max). */
        public final LinkedHashMap<String, LinkedHashMap<String, String>> properties = new LinkedHashMap<>();
        /** Terminal names, from the element file. */
        public final ArrayList<String> terminals = new ArrayList<>();
        /** An IC's property sets: the widgets with properties inside its subcircuit file. */
        public final ArrayList<Widget> chip = new ArrayList<>();

        Widget copy() {
            Widget w = new Widget();
            w.id = id;
            w.part = part;
            w.type = type;
            w.ic = ic;
            w.x = x;
            w.y = y;
            w.rotation = rotation;
            w.flipHorizontal = flipHorizontal;
            w.flipVertical = flipVertical;
            for (Map.Entry<String, LinkedHashMap<String, String>> p : properties.entrySet())
                w.properties.put(p.getKey(), new LinkedHashMap<>(p.getValue()));
            w.terminals.addAll(terminals);
            for (Widget c : chip)
                w.chip.add(c.copy());
            return w;
        }
    }

    /** The document as undo and redo keep it: its widgets and connections. */
    static class State {
        final ArrayList<Widget> widgets = new ArrayList<>();
        final ArrayList<long[]> connections = new ArrayList<>();
    }

    public static final ArrayList<Widget> widgets = new ArrayList<>();
    /** Pairs of joined terminals (or a junction's own id and a terminal). */
    public static final ArrayList<long[]> connections = new ArrayList<>();
    /** Ids of the selected widgets, in the order they were selected. */
    public static final ArrayList<Long> selection = new ArrayList<>();
    /** Ids of the terminal labels that are shown. */
    public static final HashSet<Long> visibleLabels = new HashSet<>();
    static final ArrayDeque<State> undo = new ArrayDeque<>();
    static final ArrayDeque<State> redo = new ArrayDeque<>();
    static final HashMap<Long, TaskListener> listeners = new HashMap<>();
    static final HashMap<Long, int[]> scopeMargins = new HashMap<>();
    static long nextId, nextListener;
    public static boolean circuit, modified, running, coloredWires, commercial, trialExpired;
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
        clearDocument();
        listeners.clear();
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

    static void clearDocument() {
        widgets.clear();
        connections.clear();
        selection.clear();
        visibleLabels.clear();
        undo.clear();
        redo.clear();
        scopeMargins.clear();
    }

    static void startNew(boolean isCircuit) {
        cancelSelection();
        clearDocument();
        circuit = isCircuit;
        modified = false;
        projectName = "";
        opened();
    }

    static State state() {
        State s = new State();
        for (Widget w : widgets)
            s.widgets.add(w.copy());
        s.connections.addAll(connections);
        return s;
    }

    static void restore(State s) {
        widgets.clear();
        widgets.addAll(s.widgets);
        connections.clear();
        connections.addAll(s.connections);
    }

    /** Runs one step that undo takes back, then shows the document's oscilloscopes. */
    static void edit(Runnable step) {
        State before = state();
        step.run();
        undo.push(before);
        redo.clear();
        modified = true;
        showOscilloscopes(false);
    }

    static void addWidget(String type, String ic, float x, float y) {
        ElementFactory.Element element = ElementFactory.getElement(type);
        // A free copy whose trial has expired adds no commercial element.
        if (!commercial && trialExpired && element != null && element.commercial)
            return;
        Widget w = newWidget(type, ic, (x - offsetX) / zoom, (y - offsetY) / zoom);
        edit(() -> widgets.add(w));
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
                Document d = parse(new FileInputStream(f));
                NodeList list = d.getElementsByTagName("property");
                for (int i = 0; i < list.getLength(); i++) {
                    Element p = (Element) list.item(i);
                    LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
                    for (int a = 0; a < p.getAttributes().getLength(); a++)
                        attrs.put(p.getAttributes().item(a).getNodeName(), p.getAttributes().item(a).getNodeValue());
                    w.properties.put(p.getAttribute("key"), attrs);
                }
                list = d.getElementsByTagName("terminal");
                for (int i = 0; i < list.getLength(); i++)
                    w.terminals.add(((Element) list.item(i)).getAttribute("name"));
            }
            // A junction is joined as a whole; any other element without named terminals has two.
            if (w.terminals.isEmpty() && !"Junction".equals(type)) {
                w.terminals.add("1");
                w.terminals.add("2");
            }
            if (ic != null && !ic.isEmpty()) {
                NodeList list = parse(new FileInputStream(ic)).getElementsByTagName("widget");
                for (int i = 0; i < list.getLength(); i++) {
                    Widget inner = readWidget((Element) list.item(i));
                    // Each chip's sets get handles of their own in the document.
                    inner.part = inner.id;
                    inner.id = nextId++;
                    if (!inner.properties.isEmpty())
                        w.chip.add(inner);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return w;
    }

    static void undo() {
        travel(undo, redo);
    }

    static void redo() {
        travel(redo, undo);
    }

    /** Brings back the document that from holds; the current one goes to to. */
    static void travel(ArrayDeque<State> from, ArrayDeque<State> to) {
        to.push(state());
        restore(from.pop());
        modified = true;
        cancelSelection();
        showOscilloscopes(false);
    }

    /** A widget of the document, or a property set inside an IC. */
    static Widget widget(long id) {
        for (Widget w : widgets) {
            if (w.id == id)
                return w;
            for (Widget c : w.chip)
                if (c.id == id)
                    return c;
        }
        return null;
    }

    static String widgetName(Widget w) {
        ElementFactory.Element element = ElementFactory.getElement(w.type);
        return (element == null ? w.type : element.getName()) + " " + (w.part != 0 ? w.part : w.id);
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

    // ---- selection and the selection menu's questions ----

    /** A press selects the widget under it, adding it to the selection; a press on empty space clears it. */
    static void touch(int action, float x, float y) {
        if (action != MotionEvent.ACTION_DOWN)
            return;
        float dx = (x - offsetX) / zoom, dy = (y - offsetY) / zoom;
        Widget hit = null;
        for (Widget w : widgets)
            if (dx >= w.x && dx <= w.x + BOX && dy >= w.y && dy <= w.y + BOX)
                hit = w;
        if (hit == null) {
            cancelSelection();
        } else if (!selection.contains(hit.id)) {
            selection.add(hit.id);
            selectionEvent(selection, new ArrayList<>(), true);
        }
    }

    static void cancelSelection() {
        if (!selection.isEmpty()) {
            ArrayList<Long> removed = new ArrayList<>(selection);
            selection.clear();
            selectionEvent(selection, removed, false);
        }
    }

    static void selectionEvent(ArrayList<Long> selected, ArrayList<Long> removed, boolean firstPress) {
        TApp.getTApp().sceneSelectionEvent(handles(selected), handles(removed), firstPress);
    }

    static ArrayList<org.jalratec.droidtesla.visual.Widget> handles(ArrayList<Long> ids) {
        ArrayList<org.jalratec.droidtesla.visual.Widget> list = new ArrayList<>();
        for (long id : ids)
            list.add(new org.jalratec.droidtesla.visual.Widget(id));
        return list;
    }

    static boolean isPropertiable(long id) {
        Widget w = widget(id);
        return !w.properties.isEmpty() || !w.chip.isEmpty();
    }

    /**
     * A terminal's id, or its label's: the widget's id in the low 32 bits, the terminal's slot
     * above, so that saved connections still name the same terminals when the file is opened.
     */
    static long terminalId(Widget w, int terminal, boolean label) {
        return ((long) (2 * terminal + (label ? 2 : 1)) << 32) | w.id;
    }

    static ArrayList<TConnectionEndPoint> endPoints(long id) {
        ArrayList<TConnectionEndPoint> list = new ArrayList<>();
        Widget w = widget(id);
        for (int i = 0; i < w.terminals.size(); i++) {
            TConnectionEndPoint p = new TConnectionEndPoint();
            p.mTerminalPoint = new org.jalratec.droidtesla.visual.Widget(terminalId(w, i, false));
            p.mLabelPoint = new org.jalratec.droidtesla.visual.Widget(terminalId(w, i, true));
            p.mTerminalPointName = w.terminals.get(i);
            list.add(p);
        }
        return list;
    }

    static void connect(long from, long to) {
        edit(() -> connections.add(new long[]{from, to}));
    }

    static void rotate(long id, int quarterTurns) {
        edit(() -> widget(id).rotation = (widget(id).rotation + quarterTurns) % 4);
    }

    static void flip(long id, boolean horizontal) {
        edit(() -> {
            Widget w = widget(id);
            if (horizontal)
                w.flipHorizontal = !w.flipHorizontal;
            else
                w.flipVertical = !w.flipVertical;
        });
    }

    /** The selected widgets go first in the document's order, so they are drawn under the others. */
    static void sendToBack() {
        edit(() -> {
            ArrayList<Widget> back = new ArrayList<>();
            for (long id : selection)
                back.add(widget(id));
            widgets.removeAll(back);
            widgets.addAll(0, back);
        });
    }

    /** Removes the selected widgets and the connections to their terminals. */
    static void deleteSelection() {
        if (selection.isEmpty())
            return;
        edit(() -> {
            for (long id : selection) {
                widgets.remove(widget(id));
                connections.removeIf(c -> (c[0] & 0xffffffffL) == id || (c[1] & 0xffffffffL) == id);
            }
        });
        cancelSelection();
    }

    // ---- files ----

    static Document parse(InputStream in) throws Exception {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * A widget as a project file holds it, with its saved id, position and property values; a
     * chip's property names the set it belongs to by its part.
     */
    static Widget readWidget(Element e) {
        Widget w = newWidget(e.getAttribute("type"), e.getAttribute("ic"),
                Float.parseFloat(e.getAttribute("x")), Float.parseFloat(e.getAttribute("y")));
        if (!e.getAttribute("id").isEmpty())
            w.id = Long.parseLong(e.getAttribute("id"));
        if (!e.getAttribute("rotation").isEmpty())
            w.rotation = Integer.parseInt(e.getAttribute("rotation"));
        w.flipHorizontal = Boolean.parseBoolean(e.getAttribute("flip_horizontal"));
        w.flipVertical = Boolean.parseBoolean(e.getAttribute("flip_vertical"));
        NodeList props = e.getElementsByTagName("property");
        for (int p = 0; p < props.getLength(); p++) {
            Element pe = (Element) props.item(p);
            Widget set = w;
            for (Widget c : w.chip)
                if (pe.getAttribute("part").equals(Long.toString(c.part)))
                    set = c;
            LinkedHashMap<String, String> attrs = set.properties.get(pe.getAttribute("key"));
            if (attrs != null) {
                attrs.put("value", pe.getAttribute("value"));
                attrs.put("unit", pe.getAttribute("unit"));
            }
        }
        return w;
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
                // The whole file is read before it replaces the open document. New ids start
                // above the saved ones, which the widgets keep.
                NodeList list = root.getElementsByTagName("widget");
                for (int i = 0; i < list.getLength(); i++) {
                    String id = ((Element) list.item(i)).getAttribute("id");
                    if (!id.isEmpty())
                        nextId = Math.max(nextId, Long.parseLong(id) + 1);
                }
                State read = new State();
                for (int i = 0; i < list.getLength(); i++)
                    read.widgets.add(readWidget((Element) list.item(i)));
                list = root.getElementsByTagName("connection");
                for (int i = 0; i < list.getLength(); i++) {
                    Element c = (Element) list.item(i);
                    read.connections.add(new long[]{Long.parseLong(c.getAttribute("from")), Long.parseLong(c.getAttribute("to"))});
                }
                cancelSelection();
                clearDocument();
                restore(read);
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
                            + "\" x=\"" + w.x + "\" y=\"" + w.y + "\" rotation=\"" + w.rotation
                            + "\" flip_horizontal=\"" + w.flipHorizontal + "\" flip_vertical=\"" + w.flipVertical + "\">\n");
                    writeProperties(out, w, "");
                    for (Widget c : w.chip)
                        writeProperties(out, c, " part=\"" + c.part + "\"");
                    out.write("    </widget>\n");
                }
                for (long[] c : connections)
                    out.write("    <connection from=\"" + c[0] + "\" to=\"" + c[1] + "\"/>\n");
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

    static void writeProperties(FileWriter out, Widget w, String part) throws Exception {
        for (Map<String, String> p : w.properties.values())
            out.write("        <property" + part + " key=\"" + esc(p.get("key")) + "\" value=\"" + esc(p.get("value"))
                    + "\" unit=\"" + esc(p.get("unit")) + "\"/>\n");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** What the engine does after opening or starting a document. */
    static void opened() {
        ReflectionHelpers.callInstanceMethod(TApp.getTApp(), "proejctTypeOpened", ClassParameter.from(boolean.class, circuit));
        ReflectionHelpers.callInstanceMethod(TApp.getTApp(), "workspaceOpened");
        showOscilloscopes(true);
    }

    /**
     * Shows a panel in the workspace for each oscilloscope of the document, where it was last
     * dragged, and removes the others (all of them when another document opens), off the main
     * thread as UIUtils demands.
     */
    static void showOscilloscopes(boolean newDocument) {
        if (activity == null)
            return;
        final Activity a = activity;
        final HashMap<String, OscilloscopeUIContainer> map = oscilloscopes;
        final ArrayList<String> gone = new ArrayList<>(map.keySet());
        for (Widget w : widgets)
            if ("Oscilloscope".equals(w.type) && !newDocument)
                gone.remove(Long.toString(w.id));
        if (!gone.isEmpty()) {
            Thread t = new Thread(() -> {
                for (String key : gone)
                    UIUtils.removeOscilloscope(a, map, key);
            });
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        for (Widget w : widgets) {
            if ("Oscilloscope".equals(w.type)) {
                int[] m = scopeMargins.containsKey(w.id) ? scopeMargins.get(w.id) : new int[]{(int) w.x, 100};
                UIUtils.addOscilloscope(a, w.id, w.id, map, 300, 200, m[0], m[1], Color.YELLOW,
                        ElementFactory.getElementName(w.type));
            }
        }
    }

    // ---- simulation ----

    static void start() {
        if (running)
            return;
        running = true;
        startedAt = SystemClock.uptimeMillis();
        engineEvent(0, null);
    }

    static void stop() {
        if (!running)
            return;
        lastTime = time();
        running = false;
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
