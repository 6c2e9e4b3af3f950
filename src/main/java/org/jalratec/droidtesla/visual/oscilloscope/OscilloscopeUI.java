/*
 * Resizes and relabels one oscilloscope's on-screen panel, which sits inside a wrapper view tagged
 * with the oscilloscope's id under the activity's main_view layout. setOscilloscope links this
 * view and its OscilloscopeCanvas both ways and must run before any other method, since each of
 * them dereferences canvas. Every layout or text change looks the wrapper up again by its tag, the
 * string form of the long id returned by getOscilloscope.
 */
package org.jalratec.droidtesla.visual.oscilloscope;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.util.UIUtils;

public class OscilloscopeUI extends RelativeLayout {

    /**
     * Null until setOscilloscope is called; stop and removeFromScene only forward to it.
     */
    private OscilloscopeCanvas canvas;
    public OscilloscopeUI(Context context) {
        super(context);
    }


    public OscilloscopeUI(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public OscilloscopeUI(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    public void removeFromScene() {
        this.canvas.removeFromScene();
    }

    public void setHeightUI(int heightPx){
        String uiId = Long.toString(this.canvas.getOscilloscope());

        RelativeLayout mainView = ((RelativeLayout)((Activity)getContext()).findViewById(R.id.main_view));

        // Assumes RelativeLayout params, and treats the tagged wrapper as this view's parent,
        // since updateViewLayout is called on it with this view.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lp.height = heightPx;
        ((RelativeLayout)mainView.findViewWithTag(uiId)).updateViewLayout(this,lp);

        RelativeLayout.LayoutParams root = (RelativeLayout.LayoutParams) mainView.findViewWithTag(uiId).getLayoutParams();
        // The wrapper grows with the panel: its height is the new panel height plus 33 dp and 25
        // dp, each converted by UIUtils.pxFromDp, with the sum truncated to int.
        root.height = (int)(heightPx + UIUtils.pxFromDp(33) + UIUtils.pxFromDp(25));
        mainView.updateViewLayout(mainView.findViewWithTag(uiId),root);
    }

    public void setTextOscilloscope(String name){
        String uiId = Long.toString(this.canvas.getOscilloscope());
        RelativeLayout mainView = ((RelativeLayout)((Activity)getContext()).findViewById(R.id.main_view));
        ((TextView)mainView.findViewWithTag(uiId).findViewById(R.id.text_oscilloscope_name)).setText(name);
    }

    public void setTextOscilloscopeColor(int color){
        String uiId = Long.toString(this.canvas.getOscilloscope());
        RelativeLayout mainView = ((RelativeLayout)((Activity)getContext()).findViewById(R.id.main_view));
        ((TextView)mainView.findViewWithTag(uiId).findViewById(R.id.text_oscilloscope_name)).setTextColor(color);
    }

    /**
     * Unlike setHeightUI, only this panel's width changes; the tagged wrapper's own layout params
     * are left as they are.
     */
    public void setWidthUI(int widthPx){
        String uiId = Long.toString(this.canvas.getOscilloscope());
        RelativeLayout mainView = ((RelativeLayout)((Activity)getContext()).findViewById(R.id.main_view));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lp.width = widthPx;
        ((RelativeLayout)mainView.findViewWithTag(uiId)).updateViewLayout(this,lp);

    }

    public void setOscilloscope(OscilloscopeCanvas canvas) {
        this.canvas = canvas;
        this.canvas.setOscilloscopeUI(this);
    }

    public void stop() {
        this.canvas.stop();
    }
}
