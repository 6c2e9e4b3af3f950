/*
 * A scrolling search panel that fades itself in or out and reads the selected category from a
 * radio group. When it finishes fading in, it restores the last saved search group and text from
 * the default shared preferences. The saved group is stored as the radio button's id and is
 * checked again on that same group.
 */
package org.jalratec.droidtesla.firedb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.firedb.model.Category;

public class SearchPanel  extends ScrollView {
    /**
     * grupe holds the category buttons that getCategory maps and that the restore step checks
     * again.
     */
    private RadioGroup grupe, grupaTextSearch;
    private EditText edit;

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchPanel(Context context) {
        super(context);
    }

    public SearchPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the panel's children have been inflated from XML.
        init();
    }

    private void init() {
    }

    /**
     * Maps the checked button to its Category. With no button checked, the id is -1, which matches
     * no case and gives null, as does any other unlisted id.
     */
    private Category getCategory() {
        Category category = null;

        switch (grupe.getCheckedRadioButtonId()) {
            case R.id.radio_in_latest:
                category = Category.LATEST;
                break;
            case R.id.radio_in_subcircuits:
                category = Category.SUBCIRCUITS;
                break;
            case R.id.radio_in_analog:
                category = Category.ANALOG;
                break;
            case R.id.radio_in_digital:
                category = Category.DIGITAL;
                break;
            case R.id.radio_in_mix:
                category = Category.MIX;
                break;
            case R.id.radio_in_my_circuits:
                category = Category.MY_CIRCUITS;
                break;
        }
        return category;
    }


    /**
     * Fades in over 700 ms or out over 500 ms, linearly and with no repeat. The visibility is set
     * right away, so the animation plays on a panel that is already shown or hidden.
     */
    public void showSearchPanel(final boolean show) {
        Animation animation = null;
        if (show) {
            animation = new AlphaAnimation(0, 1);
            animation.setDuration(700);
        } else {
            animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
        }
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished animation from the view so it isn't kept attached.
                SearchPanel.this.setAnimation(null);
                if (show) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TApp.getTApp());
                    int last_search_group = prefs.getInt("last_search_group", -1);
                    String last_search_txt = prefs.getString("last_search_txt", "");
                    // -1 is the default for a missing key, meaning nothing was saved yet. In that
                    // case the text and the group are left as they are, and the saved text is
                    // applied only together with a saved group.
                    if (last_search_group != -1){
                        edit.setText(last_search_txt);

                        grupe.check(last_search_group);
                    }
                }
            }
        });


        startAnimation(animation);
        if (show) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

}
