package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Content of the workspace menu popup: each item runs the command with its id and closes the
 * popup.
 */
public class Menu extends LinearLayout implements View.OnClickListener {

    private MenuPopup menuPopup;

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(MenuPopup menuPopup) {
        this.menuPopup = menuPopup;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        menuPopup.dismiss();
        Commands.get(v.getId()).execute(getContext());
    }
}
