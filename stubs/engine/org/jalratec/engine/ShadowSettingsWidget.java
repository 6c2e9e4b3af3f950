// Stand-in for the native engine libtesla_native: a widget's property set as SettingsWidget reads and writes it.
package org.jalratec.engine;

import org.jalratec.droidtesla.SettingsWidget;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SettingsWidget.class)
public class ShadowSettingsWidget {

    @Implementation
    protected String native_read(long nativeInstance) {
        return EngineStandIn.read(nativeInstance);
    }

    @Implementation
    protected void native_write(long nativeInstance, String key, String value, String unit) {
        EngineStandIn.write(nativeInstance, key, value, unit);
    }

    @Implementation
    protected static void native_save_settings(long[] nativeInstances) {
        EngineStandIn.modified = true;
    }
}
