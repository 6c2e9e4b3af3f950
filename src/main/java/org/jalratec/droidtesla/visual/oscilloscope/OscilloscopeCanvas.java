/*
 * Draws one engine oscilloscope onto a SurfaceView by rendering into a fresh bitmap and copying it
 * to the surface. surfaceCreated sets drawing and posts run, which repaints and reposts itself
 * every 100 ms on the view's handler; stop, removeFromScene or surfaceDestroyed clear the flag so
 * the next run returns without reposting.
 */
package org.jalratec.droidtesla.visual.oscilloscope;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the plot the engine draws for one oscilloscope, redrawn every 100 ms until stopped.
 */
public class OscilloscopeCanvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * The engine's handle for this oscilloscope, passed to each native call.
     */
    private final long oscilloscope;
    private OscilloscopeUI oscilloscopeUI;
    /**
     * Volatile, so a stop from any thread is seen by the next run.
     */
    private volatile boolean drawing = false;

    public OscilloscopeCanvas(Activity activity, long oscilloscope) {
        super(activity);
        this.oscilloscope = oscilloscope;
        getHolder().addCallback(this);
    }

    public long getOscilloscope() {
        return oscilloscope;
    }

    public void setOscilloscopeUI(OscilloscopeUI oscilloscopeUI) {
        this.oscilloscopeUI = oscilloscopeUI;
    }

    /**
     * A new bitmap of the view's size with the engine's plot; the caller recycles it.
     */
    public Bitmap getBitmap() {
        // Size is clamped to at least 1x1 because createBitmap throws for a zero width or height,
        // as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        native_draw(oscilloscope, bitmap);
        return bitmap;
    }

    public void updateMargins(int leftMargin, int bottomMargin) {
        native_update_margins(oscilloscope, leftMargin, bottomMargin);
    }

    public void stop() {
        drawing = false;
    }

    public void removeFromScene() {
        stop();
        oscilloscopeUI = null;
    }

    @Override
    public void run() {
        if (!drawing)
            return;
        // lockCanvas gives null when the surface is not ready; that frame is skipped but the loop
        // still reposts.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            Bitmap bitmap = getBitmap();
            canvas.drawBitmap(bitmap, 0, 0, null);
            getHolder().unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
        postDelayed(this, 100);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawing = true;
        post(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }

    private native void native_draw(long oscilloscope, Bitmap bitmap);

    private native void native_update_margins(long oscilloscope, int leftMargin, int bottomMargin);
}
