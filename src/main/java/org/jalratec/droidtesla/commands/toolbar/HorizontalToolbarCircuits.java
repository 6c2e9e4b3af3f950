/*
 * A horizontally scrolling strip that shows one button per circuit element and opens or closes by
 * animating its layout height. animateShow rebuilds the row from an element list and gives every
 * button the width of the widest measured label, never less than 60 dp. After a 200 ms delay it
 * runs the height animation. addElement appends to the same row later and widens all buttons if
 * the new label is longer. The container and inflater are looked up lazily and cached, so
 * addElement relies on animateShow having already run with show true and a non-null list. hide
 * collapses the view at once, with no animation.
 */
package org.jalratec.droidtesla.commands.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.electronics.ElementFactory;

public class HorizontalToolbarCircuits extends HorizontalScrollView {

    // ---------------------------------------------------
    // --- private field -------------------------------
    private ActiveToolbarCommand parentCommand = null;
    /**
     * Row that holds the buttons. It is found by id in the hosting activity on first use, so the
     * context must be an Activity.
     */
    private LinearLayout container = null;
    private LayoutInflater inflater = null;
    /**
     * Common width in pixels applied to every button. Each rebuild resets it to 60 dp, and after
     * that it only grows as labels are measured.
     */
    private float maxWidth = 1;
    /**
     * Left and right margin of each button in pixels, set to 5 dp during a rebuild.
     */
    private int margin = 1;


    /**
     * Buttons in insertion order, kept so that a width change can be reapplied to all of them.
     */
    private Vector<View> allCircuitsViews = new Vector<View>();

    // -------------------------------------------------------------
    // --- constructor -------------------------------------------
    public HorizontalToolbarCircuits(Context context) {
        super(context);
    }

    public HorizontalToolbarCircuits(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalToolbarCircuits(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ------------------------------------------------------
    // --- public method ------------------------------------
    public void hide() {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Cancels any running height animation first, so a later animation frame cannot overwrite
        // the collapsed height set next.
        clearAnimation();
        layoutParams.height = 1;
        setLayoutParams(layoutParams);
        setVisibility(GONE);
        Activity activity = (Activity) getContext();
        if (container == null) container = (LinearLayout) activity.findViewById(R.id.circuits_container);
        // Only the views leave the row; the cached list is cleared by the next rebuild in
        // animateShow.
        container.removeAllViews();
    }

    public void animateShow(final boolean show, Vector<ElementFactory.Element> elements, ActiveToolbarCommand parentCommand) {
        // Stored before the buttons are built, because createView hands it to each new button.
        this.parentCommand = parentCommand;
        // When show is false or the list is null, the row is left as it is and only the animation
        // is scheduled.
        if (show && elements != null) {
            Activity activity = (Activity) getContext();
            if (container == null) container = (LinearLayout) activity.findViewById(R.id.circuits_container);
            container.removeAllViews();

            if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // For example, density 2.0 gives maxWidth 120 px and margin 10 px; a label measuring
            // 150 px then raises maxWidth to 150 for every button.
            maxWidth = (int) (60 * metrics.density);
            margin = (int) (5 * metrics.density);
            allCircuitsViews.clear();
            // The first pass only inflates and measures, so the final width is known before any
            // button is added; the second pass adds them with that width.
            for (ElementFactory.Element e : elements) {
                View v = createView(e);
                TextView tv = (TextView) v.findViewById(R.id.text_add_element);

                allCircuitsViews.add(v);
                // Measured with the label's own paint, so its text size and typeface count.
                float with = tv.getPaint().measureText(e.getName());
                if (with > maxWidth) maxWidth = with;
            }

            for (View v : allCircuitsViews) {
                // Added before its params are read, because the view was inflated without a parent
                // and only gets LinearLayout params from addView.
                container.addView(v);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                params.width = (int) maxWidth;
                params.leftMargin = params.rightMargin = margin;
                v.setLayoutParams(params);
            }
        }
        // Posted to run 200 ms later whether or not the row was rebuilt, so show false with a null
        // list still collapses the strip.
        postDelayed(new Runnable() {
            public void run() {
                animateWView(show);
            }
        }, 200);
    }

    /**
     * Requires an earlier rebuild by animateShow, since only that sets both the container and the
     * inflater.
     */
    public void addElement(ElementFactory.Element e) {
        View v = createView(e);
        TextView tv = (TextView) v.findViewById(R.id.text_add_element);

        boolean wChanged = false;
        float with = tv.getPaint().measureText(e.getName());
        // Only a wider label forces every existing button to be resized; otherwise just the new
        // button gets the current width.
        if (with > maxWidth) {
            maxWidth = with;
            wChanged = true;
        }
        allCircuitsViews.add(v);
        container.addView(v);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = (int) maxWidth;
        params.leftMargin = params.rightMargin = margin;
        v.setLayoutParams(params);

        if (wChanged) {
            for (View view : allCircuitsViews) {
                params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = (int) maxWidth;
                params.leftMargin = params.rightMargin = margin;
                view.setLayoutParams(params);
            }
        }
    }

    // --------------------------------------------------------
    // --- private method -------------------------------------
    private View createView(ElementFactory.Element element) {
        // Inflated with no parent, so the view has no layout params until it is added to the row.
        View v = inflater.inflate(R.layout.menu_button_add_element, null);

        CommandDoAdd btn = (CommandDoAdd) v.findViewById(R.id.icon_add_element);

        // An icon of 0 means no resource, so the chip drawable is used instead.
        if (element.getIcon() != 0) {
            btn.setBackgroundResource(element.getIcon());
        } else {
            btn.setBackgroundResource(R.drawable.dr_chip);
        }

        btn.setElement(element);
        btn.setParentCommand(parentCommand);

        TextView content = (TextView) v.findViewById(R.id.text_add_element);
        content.setText(element.getName());

        // Elements flagged commercial get a red label.
        if (element.commercial)
            content.setTextColor(Color.RED);
        return v;
    }

    /**
     * Animates this view's height between 0 and the toolbar button dimension over 500 ms. When
     * hiding, the interpolated time is reversed so the height shrinks from full to 0.
     */
    private void animateWView(final boolean show) {
        final float dim = getContext().getResources().getDimension(R.dimen.toolbar_button_dim_toolbar);
        if (show) setVisibility(VISIBLE);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                float time = interpolatedTime;
                if (!show) time = 1.0f - time;
                // With dim 48 px and show true, time 0.5 gives height 24. When hiding, time 0.25
                // becomes 0.75 and gives height 36.
                int currHeight = (int) (dim * time);
                layoutParams.height = currHeight;
                setLayoutParams(layoutParams);
            }
        };

        // A zero height is raised to 1 pixel before starting, the same minimum that hide sets.
        if (layoutParams.height == 0) {
            layoutParams.height = 1;
            setLayoutParams(layoutParams);
        }
        animation.setDuration(500);
        // Clearing first replaces any animation still in progress instead of stacking a second
        // one.
        clearAnimation();
        setAnimation(animation);
        startAnimation(animation);
    }
}
