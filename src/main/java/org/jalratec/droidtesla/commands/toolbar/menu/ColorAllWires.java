/*
 * Menu command that turns on wire colouring through coloredWire(true). While the engine is started
 * it changes nothing and returns false.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;

public class ColorAllWires implements Commands.Command {
    @Override
    public boolean execute(Context context) {
        if (Engine.getInstance().isStarted())
            return false;
        TApp.getTApp().coloredWire(true);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_colored_all_the_wires;
    }
}
