package org.jalratec.droidtesla;

import java.io.StringReader;
import java.util.ArrayList;

import org.jalratec.droidtesla.electronics.editors.Editor;
import org.jalratec.droidtesla.electronics.editors.Settings;
import org.xml.sax.InputSource;

/**
 * The property set of one widget (or one chip property set), kept by the engine. Each write
 * reaches the engine at once; saveSettings commits the edits of a whole dialog.
 */
public class SettingsWidget extends Settings {

	private final long nativeInstance;

	public SettingsWidget(long nativeInstance) {
		this.nativeInstance = nativeInstance;
	}

	public long getNativeInstance() {
		return nativeInstance;
	}

	public ArrayList<Editor> createEditors() {
		return createEditors(parse(new InputSource(new StringReader(native_read(nativeInstance))))
				.getDocumentElement());
	}

	@Override
	protected void write(String key, String value, String unit) {
		native_write(nativeInstance, key, value, unit);
	}

	public static void saveSettings(long[] nativeInstances) {
		native_save_settings(nativeInstances);
	}

	private native String native_read(long nativeInstance);

	private native void native_write(long nativeInstance, String key, String value, String unit);

	private static native void native_save_settings(long[] nativeInstances);
}
