/*
 * Base for toolbar buttons that act as their own click listener. When inflated from XML, a button
 * reads its command string and two icons from the ButtonCommand styleable.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.visual.WidgetSelectionListener;

/**
 * Toolbar button. The XML attributes command, defaultIcon and selectedIcon are read before the
 * subclass constructor body runs.
 */
public abstract class ButtonCommand extends View implements View.OnClickListener, WidgetSelectionListener {
	protected String command;
	protected Drawable defaultIcon;
	protected Drawable selectedIcon;

	public ButtonCommand(Context context) {
		super(context);
		// Built in code, no attributes are read, so command and both icons stay null.
		setOnClickListener(this);
	}

	public ButtonCommand(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ButtonCommand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonCommand);
		// An attribute absent from the XML leaves its field null.
		command = t.getString(R.styleable.ButtonCommand_command);
		defaultIcon = t.getDrawable(R.styleable.ButtonCommand_defaultIcon);
		selectedIcon = t.getDrawable(R.styleable.ButtonCommand_selectedIcon);
		// Recycled after the last read; the TypedArray must not be used afterwards.
		t.recycle();
		setOnClickListener(this);
	}
}
