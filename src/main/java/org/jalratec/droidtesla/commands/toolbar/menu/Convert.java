/*
 * Menu command that creates a CircuitSubcircuitInfo and calls its info method with the context.
 * While the engine is started it does nothing and returns false.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.commands.toolbar.CircuitSubcircuitInfo;
import org.jalratec.droidtesla.engine.Engine;

public class Convert implements Commands.Command {
    @Override
    public boolean execute(Context context) {
        if (Engine.getInstance().isStarted())
            return false;
        CircuitSubcircuitInfo convert = new CircuitSubcircuitInfo();
        convert.info(context);
        return true;
    }

    @Override
    public int id() {
        return R.id.menu_convert;
    }

}
