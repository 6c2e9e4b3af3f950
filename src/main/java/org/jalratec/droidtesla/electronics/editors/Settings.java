package org.jalratec.droidtesla.electronics.editors;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A set of properties in the property XML (&lt;properties&gt;, optional &lt;group&gt;s,
 * &lt;property key title editor value unit symbol max/&gt;): it makes one Editor per property
 * and takes the values the editors write.
 */
public abstract class Settings {

	/**
	 * Stores a changed value; unit is the SI prefix, or null for a seek bar value.
	 */
	protected abstract void write(String key, String value, String unit);

	public void writeFormattedValue(String key, Double value, String unit) {
		write(key, value.toString(), unit);
	}

	public void writeSeekBarValue(String key, int value) {
		write(key, String.valueOf(value), null);
	}

	protected static Document parse(InputSource source) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One editor for every property under parent, in document order.
	 */
	protected ArrayList<Editor> createEditors(Element parent) {
		ArrayList<Editor> editors = new ArrayList<Editor>();
		NodeList properties = parent.getElementsByTagName("property");
		for (int i = 0; i < properties.getLength(); i++) {
			editors.add(new Editor((Element) properties.item(i), this));
		}
		return editors;
	}
}
