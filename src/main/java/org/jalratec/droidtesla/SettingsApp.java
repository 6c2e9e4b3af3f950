/*
 * Loads two property XML files from the settings directory into DOM documents and indexes every
 * property element by key across both. This lets write change a value without knowing which file
 * holds it. Editors for one named group come from an XPath lookup. A theme switch copies the
 * values from a theme file into the indexed elements, and saveSettings serializes both documents
 * over their files.
 */
package org.jalratec.droidtesla;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.jalratec.droidtesla.electronics.editors.Editor;
import org.jalratec.droidtesla.electronics.editors.Settings;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The app settings: the copies TApp made of workspace_properties.xml (groups spice, workspace and
 * theme) and current_animations_properties.xml (group animation). Edits stay in memory until
 * saveSettings writes both files back.
 */
public class SettingsApp extends Settings {

	private final Context mContext;
	private final File mDir;
	private final Document mWorkspace;
	private final Document mAnimation;
	/**
	 * One map for both documents; the animation file is indexed second, so a key present in both
	 * resolves to its element there.
	 */
	private final HashMap<String, Element> mProperties = new HashMap<String, Element>();

	/**
	 * Reads the files through the application, since context may not be attached yet.
	 */
	public SettingsApp(Context context) {
		mContext = context;
		mDir = TApp.getTApp().dirSetings();
		mWorkspace = read("workspace_properties_v4.xml");
		mAnimation = read("current_animations_properties_v4.xml");
		index(mWorkspace);
		index(mAnimation);
	}

	private Document read(String name) {
		// The file URI is passed as the system id, and the parser opens the file itself; a missing
		// or malformed file surfaces as a RuntimeException from parse.
		return parse(new InputSource(new File(mDir, name).toURI().toString()));
	}

	private void index(Document document) {
		NodeList properties = document.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element p = (Element) properties.item(i);
			mProperties.put(p.getAttribute("key"), p);
		}
	}

	private ArrayList<Editor> createEditors(Document document, String group) {
		try {
			// The group name is placed into the XPath literal. When no group has that name,
			// evaluate yields null, and createEditors then fails on the null element.
			return createEditors((Element) XPathFactory.newInstance().newXPath()
					.evaluate("//group[@name='" + group + "']", document, XPathConstants.NODE));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public ArrayList<Editor> createSpiceEditors() {
		return createEditors(mWorkspace, "spice");
	}

	public ArrayList<Editor> createAnimationEditors() {
		return createEditors(mAnimation, "animation");
	}

	public ArrayList<Editor> createWorkspaceEditors() {
		return createEditors(mWorkspace, "workspace");
	}

	public ArrayList<Editor> createThemeEditors() {
		return createEditors(mWorkspace, "theme");
	}

	/**
	 * The value of a list preference of the settings screen (the entry value, e.g. "theme_dark").
	 */
	public String readArrayValue(String key) {
		// Returns null when the key has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, null);
	}

	@Override
	protected void write(String key, String value, String unit) {
		// The key must exist in one of the two files; an unknown key gives a null element and a
		// NullPointerException.
		Element p = mProperties.get(key);
		p.setAttribute("value", value);
		// A null unit, as a seek bar or theme value sends, leaves any existing unit attribute in
		// place.
		if (unit != null) {
			p.setAttribute("unit", unit);
		}
	}

	/**
	 * Takes the theme values from the dark (theme_black) or light (theme_white) theme file.
	 */
	public void relaodTheme(String theme) {
		// Any value other than "theme_dark", null included, selects the white theme file.
		Document source = read("theme_dark".equals(theme) ? "theme_black_v4.xml" : "theme_white_v4.xml");
		NodeList properties = source.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			Element p = (Element) properties.item(i);
			// Every key in the theme file must already be indexed. Only values change, and only in
			// memory until saveSettings.
			write(p.getAttribute("key"), p.getAttribute("value"), null);
		}
	}

	public void saveSettings() {
		// Workspace is written first; if that fails, the animation file is not written.
		save(mWorkspace, "workspace_properties_v4.xml");
		save(mAnimation, "current_animations_properties_v4.xml");
	}

	private void save(Document document, String name) {
		try {
			// The file is overwritten and closed in finally even when the transform fails; any
			// error is rethrown unchecked.
			OutputStream os = new FileOutputStream(new File(mDir, name));
			try {
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
						new StreamResult(os));
			} finally {
				os.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
