package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;

/**
 * The workspace menu's commands, found by the id of the menu item that runs them.
 */
public class Commands {

    public interface Command {
        /** Runs the command in the workspace; false when it was refused. */
        boolean execute(Context context);

        /** The R.id of the menu item. */
        int id();
    }

    private static final Command[] COMMANDS = {new NewCircuit(), new NewSubcircuit(), new OpenExample(),
            new OpenProject(), new SaveAsProject(), new Export(), new Upload(), new Settings(), new Convert(),
            new Center(), new OneHundredZoom(), new FitToWindow(), new ColorAllWires(), new UnColorAllWires(),
            new ApplyLabelSettings(), new Keyboard()};

    public static Command get(int id) {
        for (Command c : COMMANDS) {
            if (c.id() == id)
                return c;
        }
        return null;
    }
}
