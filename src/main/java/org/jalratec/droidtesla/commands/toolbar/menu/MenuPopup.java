/*
 * Popup window that shows the inflated menu layout next to a toolbar button. create wires
 * everything at once: a touch outside dismisses the popup, and dismissal restores the anchor's
 * normal background. The Menu view receives a reference to this popup before it becomes the
 * content, and the popup appears at the end of the call.
 */
package org.jalratec.droidtesla.commands.toolbar.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.commands.toolbar.CommandShowMenu;

public class MenuPopup extends PopupWindow {

    private Context context;
    private Menu menu;

    public MenuPopup(Context context) {
        super(context);
        this.context = context;
    }

    public void create(final CommandShowMenu anchor, boolean isFromTable) {

        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Only outside touches are consumed; all other events pass through to the menu.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    MenuPopup.this.dismiss();

                    return true;
                }
                return false;

            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setNormalBackground();
            }
        });
        // Focusable so the popup receives key events, including back.
        setFocusable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menu = (Menu) inflater.inflate(R.layout.menu_layout, null);

        menu.setMenu(this);
        // set the menu as pop up window content
        setContentView(menu);

        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);

        // A background drawable is needed for outside touches and back to dismiss the popup on
        // older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        if (isFromTable) {

            // The offsets shift it right by the anchor's width and up by its height. This puts the
            // popup's top-left at the anchor's top-right corner instead of below the anchor.
            showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
        } else
            showAsDropDown(anchor);
    }
}
