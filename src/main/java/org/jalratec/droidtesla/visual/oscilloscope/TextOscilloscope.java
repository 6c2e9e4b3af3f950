package org.jalratec.droidtesla.visual.oscilloscope;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The oscilloscope's name over its panel, tied to the engine's label for it.
 */
public class TextOscilloscope extends TextView {

    private long textLable;

    public TextOscilloscope(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScilloscopeTextLable(long textLable) {
        this.textLable = textLable;
    }
}
