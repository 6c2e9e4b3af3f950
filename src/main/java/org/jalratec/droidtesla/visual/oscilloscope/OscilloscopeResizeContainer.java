package org.jalratec.droidtesla.visual.oscilloscope;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bar under an oscilloscope panel, linked to the panel's plot view and canvas. Dragging it
 * resizes the plot: down makes it taller, right makes it wider.
 */
public class OscilloscopeResizeContainer extends View {

    /** The plot is never made smaller than this, in pixels. */
    private static final int MINIMAL_SIZE = 50;

    private OscilloscopeUI oscilloscopeUI;
    private OscilloscopeCanvas canvas;
    private PointF oldLocation;

    public OscilloscopeResizeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOscilloscope(OscilloscopeUI oscilloscopeUI) {
        this.oscilloscopeUI = oscilloscopeUI;
    }

    public void setOscilloscope(OscilloscopeCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, as the panel's own drag uses, so resizing does not
                // shift the reference point.
                oldLocation = new PointF(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getRawX() - oldLocation.x;
                float dY = event.getRawY() - oldLocation.y;
                oscilloscopeUI.setHeightUI(Math.max(MINIMAL_SIZE, (int) (oscilloscopeUI.getLayoutParams().height + dY)));
                oscilloscopeUI.setWidthUI(Math.max(MINIMAL_SIZE, (int) (oscilloscopeUI.getLayoutParams().width + dX)));
                oldLocation = new PointF(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
                oldLocation = null;
                return true;
        }
        return false;
    }
}
