package org.jalratec.droidtesla.visual.oscilloscope;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar under an oscilloscope panel, linked to the panel's plot view and canvas.
 */
public class OscilloscopeResizeContainer extends View {

    private OscilloscopeUI oscilloscopeUI;
    private OscilloscopeCanvas canvas;

    public OscilloscopeResizeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOscilloscope(OscilloscopeUI oscilloscopeUI) {
        this.oscilloscopeUI = oscilloscopeUI;
    }

    public void setOscilloscope(OscilloscopeCanvas canvas) {
        this.canvas = canvas;
    }
}
