/*
 * A button, hidden at construction, that clears the selection and then toggles the elements
 * toolbar between visible and invisible, swapping its own icon to match.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.visual.WidgetSelectionEvent;

public class CommandFullscreen extends ButtonCommand {
	boolean show = false;

	public CommandFullscreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(View.GONE);
	}

	public CommandFullscreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	public CommandFullscreen(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		TApp.getTApp().cancelSelection();
		Activity activity = (Activity)getContext();
		View elements = activity.findViewById(R.id.id_elements_toolbar);
		if (elements.getVisibility() == View.VISIBLE) {
			// INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the rest of
			// the screen does not shift.
			elements.setVisibility(View.INVISIBLE);
			 setBackgroundResource(R.drawable.dr_exit_fullscreen);
		} else {
			setBackgroundResource(R.drawable.dr_fullscreen);
			elements.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void widgetSelectionChanged(WidgetSelectionEvent e) {
	}

}
