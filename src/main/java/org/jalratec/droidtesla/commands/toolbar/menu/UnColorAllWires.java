/*
 * Counterpart of ColorAllWires that switches wire colouring off through coloredWire(false). While
 * the engine is started it changes nothing and returns false.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.engine.Engine;

public class UnColorAllWires implements Commands.Command {
    @Override
    public boolean execute(Context context) {
        if (Engine.getInstance().isStarted())
            return false;
        TApp.getTApp().coloredWire(false);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_uncolored_all_the_wires;
    }
}
