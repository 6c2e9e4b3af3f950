/*
 * A button that opens a MenuPopup, or closes it if one is already showing. A new popup is created
 * on each opening and laid out horizontally when the command is "horizontal". The button then
 * shows its selected icon, and setNormalBackground restores the plain one.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.commands.toolbar.menu.MenuPopup;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandShowMenu extends ButtonCommand {
  boolean show = false;
  MenuPopup menu;
  public CommandShowMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public CommandShowMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CommandShowMenu(Context context) {
    super(context);
    init();
  }

  /**
   * Both state overrides only delegate to the superclass.
   */
  @Override
  public Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onClick(View v) {
    showMenu();
  }
  public void setNormalBackground() {
	 setBackgroundResource(R.drawable.dr_show_menu);
  }
  public void showMenu() {
    // A click while the popup is showing only closes it; the icon is restored only through
    // setNormalBackground.
    if (menu != null && menu.isShowing()) {
      menu.dismiss();
      return;
    }
    // A new popup replaces the reference to the old, already dismissed one.
    menu = new MenuPopup(getContext());
    menu.create(this, "horizontal".equals(command));
    setBackgroundResource(R.drawable.dr_show_menu_selected);
  }

  @Override
  public void widgetSelectionChanged(WidgetSelectionEvent e) {
  }

  private void init() {
  }
}
