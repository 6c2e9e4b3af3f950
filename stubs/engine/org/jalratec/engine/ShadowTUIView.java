// Stand-in for the native engine libtesla_native: the workspace view's transform, its touches and the activity it shows oscilloscopes in.
package org.jalratec.engine;

import android.app.Activity;
import android.graphics.RectF;

import java.util.HashMap;

import org.jalratec.droidtesla.visual.TUIView;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TUIView.class)
public class ShadowTUIView extends org.robolectric.shadows.ShadowView {

    @Implementation
    protected void native_set_view(Activity activity, HashMap<String, OscilloscopeUIContainer> oscilloscopes) {
        EngineStandIn.activity = activity;
        EngineStandIn.oscilloscopes = oscilloscopes;
        EngineStandIn.showOscilloscopes(false);
    }

    @Implementation
    protected void native_touch(int action, float x, float y) {
        EngineStandIn.touch(action, x, y);
    }

    /** Puts the middle of the document in the middle of the view. */
    @Implementation
    protected void native_center(int width, int height) {
        RectF b = EngineStandIn.bounds();
        EngineStandIn.offsetX = width / 2f - b.centerX() * EngineStandIn.zoom;
        EngineStandIn.offsetY = height / 2f - b.centerY() * EngineStandIn.zoom;
    }

    @Implementation
    protected void native_zoom(float zoom) {
        EngineStandIn.zoom = zoom;
    }
}
