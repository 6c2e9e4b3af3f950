// Stand-in for the native engine libtesla_native: an oscilloscope's plot (a plain background) and its panel position.
package org.jalratec.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeCanvas;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OscilloscopeCanvas.class)
public class ShadowOscilloscopeCanvas extends org.robolectric.shadows.ShadowSurfaceView {

    @Implementation
    protected void native_draw(long oscilloscope, Bitmap bitmap) {
        bitmap.eraseColor(Color.rgb(0, 40, 0));
    }

    @Implementation
    protected void native_update_margins(long oscilloscope, int leftMargin, int bottomMargin) {
        EngineStandIn.scopeMargins.put(oscilloscope, new int[]{leftMargin, bottomMargin});
    }
}
