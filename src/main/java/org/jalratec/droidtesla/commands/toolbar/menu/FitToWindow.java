/*
 * Menu command that picks a zoom so the project bounds fit the workspace view, then centres the
 * view. Bounds are scaled by the 100% zoom factor. If they already fit, the zoom returns to that
 * factor; otherwise the ratio of view size to bounds size plus 45 is used.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.visual.TUIView;

public class FitToWindow implements Commands.Command {
    @Override
    public boolean execute(Context context) {
        final TUIView view = (TUIView) ((Activity) context).findViewById(R.id.surface_view_workspace);
        final RectF bounds = TApp.getTApp().getProjectBounds();

        final float w = view.getWidth();
        final float h = view.getHeight();
        final float bW = bounds.width() * Util.instance().getZoom100();
        final float bH = bounds.height() * Util.instance().getZoom100();

        // With w 800, h 600, bW 1600 and bH 900, z0 is 800/1645, about 0.486, and z1 is 600/945,
        // about 0.635. Both sides overflow, so the smaller one, 0.486, wins. If only the height
        // overflowed, z1 would be used.
        if (Math.abs(bW) > w || Math.abs(bH) > h) {
            double z0 = w / Math.abs(bW + 45);
            double z1 = h / Math.abs(bH + 45);
            if (w < bW && h < bH)
                z0 = Math.min(z0, z1);
            else if (!(w < bW))
                z0 = z1;


            view.zoom((float) z0 * Util.instance().getZoom100());
        } else
            view.zoom(Util.instance().getZoom100());

        view.center();

        return true;
    }

    @Override
    public int id() {
        return R.id.menu_fit_to_window;
    }
}
