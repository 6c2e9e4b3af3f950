/*
 * Menu command that finds the workspace surface view in the hosting activity and resets it with
 * oneHundredZoom. It always returns true.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.visual.TUIView;

public class OneHundredZoom implements Commands.Command {

    @Override
    public boolean execute(Context context) {
        TUIView v = (TUIView) ((Activity) context).findViewById(R.id.surface_view_workspace);
        v.oneHundredZoom();
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_one_hundred_zoom;
    }
}
