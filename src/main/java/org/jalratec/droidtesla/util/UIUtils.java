/*
 * Gathers small view helpers used across the app: centered toasts, child lookup, dialog closing,
 * and dp/px conversion from the application's display density. The main work is adding and
 * removing floating oscilloscope panels on the activity's main_view layout, keyed in a shared map
 * by a string built from the native oscilloscope handle. addOscilloscope does all its view work on
 * the UI thread. removeOscilloscope must be called from a background thread and posts only the
 * final view removal to the UI thread. Puts and removes on the map synchronize on the map itself.
 */
package org.jalratec.droidtesla.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeCanvas;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeResizeContainer;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUI;
import org.jalratec.droidtesla.visual.oscilloscope.OscilloscopeUIContainer;
import org.jalratec.droidtesla.visual.oscilloscope.TextOscilloscope;

public class UIUtils {

    /**
     * Centers the toast on screen instead of using the default bottom position.
     */
    private static void showToastWithMessage(String message, Context context, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToastWithShortMessage(String message, Context context) {
        showToastWithMessage(message, context, Toast.LENGTH_SHORT);
    }

    public static void showToastWithLongMessage(String message, Context context) {
        showToastWithMessage(message, context, Toast.LENGTH_LONG);
    }

    /**
     * Resolves a string resource id before showing it.
     */
    public static void showToastWithLongMessage(int message, Context context) {
        showToastWithMessage(context.getResources().getString(message), context, Toast.LENGTH_LONG);
    }


    /**
     * Checks only direct children and compares by identity, so a view nested deeper returns false.
     */
    public static boolean containsView(ViewGroup viewGroup, View view) {
        int numberOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            if (viewGroup.getChildAt(i) == view) {
                return true;
            }
        }
        return false;
    }

    public static void removeViewFromParent(ViewGroup viewGroup, View view) {
        viewGroup.removeView(view);
    }

    public static void closeProgressDialog(ProgressDialog mProgressDialog) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Multiplies by the display density; for example, at density 2.0, 10 dp gives 20 px.
     */
    public static float dpiToPx(float dpi) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpi,
                TApp.getTApp().getResources().getDisplayMetrics());
    }

    /**
     * label is the key that addOscilloscope stored, the decimal form of the oscilloscope handle.
     * It must be in the map, because the container it looks up is used right away.
     */
    public static void removeOscilloscope(final Activity activity, final HashMap<String, OscilloscopeUIContainer> oscilloscopes, String label) {

        // stop and removeFromScene run on the calling thread, which must not be the UI thread;
        // this check enforces that.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("Nesto debelo nevalja!!!!");
        }
        final RelativeLayout oscRoot = oscilloscopes.get(label);
        final OscilloscopeUI oscilloscopeUI = oscRoot.findViewById(R.id.oscilloscope);

        // If the container holds no oscilloscope view, nothing happens and the map entry stays.
        if (oscilloscopeUI != null) {
            oscilloscopeUI.stop();
            oscilloscopeUI.removeFromScene();
            // Uses the same lock as the put in addOscilloscope, so the two sides change the map
            // one at a time.
            synchronized (oscilloscopes) {
                oscilloscopes.remove(label);
            }
            // Only the detach from main_view needs the UI thread, so only that step is posted. The
            // map entry is already gone before the view leaves the screen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("", "TUIOscilloscope JAVA removeOscilloscope FROM PARENT RelativeLayout BEGIN");
                    ((RelativeLayout) activity.findViewById(R.id.main_view)).removeView(oscRoot);
                    Log.d("", "TUIOscilloscope JAVA removeOscilloscope FROM PARENT RelativeLayout END");
                }

            });
        }

    }

    public static float dpFromPx(float px) {
        // Inverse of pxFromDp; at density 2.0, 20 px gives 10 dp.
        return px / TApp.getTApp().getResources().getDisplayMetrics().density;
    }


    public static float pxFromDp(float dp) {
        return dp * TApp.getTApp().getResources().getDisplayMetrics().density;
    }


    /**
     * scilloscope is the native handle that names the panel and drives the canvas;
     * scilloscopeTextLable goes to the name label. Sizes and margins are in pixels. The work is
     * posted to the UI thread, so the call may come from any thread.
     */
    public static void addOscilloscope(final Activity activity, final long scilloscope, final long scilloscopeTextLable, final HashMap<String, OscilloscopeUIContainer> oscilloscops, final int width, final int height, final int leftMargin, final int bottomMargin, final int osciloscopeNameColor, final String oscoloscpeName) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String key = Long.toString(scilloscope);
                // A second add for the same handle is dropped, so each handle has at most one
                // panel.
                if (oscilloscops.containsKey(key)) {
                    Log.d("", "TUIOscilloscope JAVA showOscilloscope... ADD VEC POSTOJI! hmmmm....pitam se dal je ovo ok????Koji je ovo slucaj sa thredovima???????");
                    return;
                }


                RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.main_view);
                OscilloscopeUIContainer oscilloscopeUIContainer = (OscilloscopeUIContainer) ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.oscilloscope, null);
                TextOscilloscope txtOscil = (TextOscilloscope) oscilloscopeUIContainer.findViewById(R.id.text_oscilloscope_name);
                txtOscil.setTextColor(osciloscopeNameColor);
                txtOscil.setText(oscoloscpeName);
                txtOscil.setScilloscopeTextLable(scilloscopeTextLable);

                OscilloscopeUI oscilloscopeUI = (OscilloscopeUI) oscilloscopeUIContainer.findViewById(R.id.oscilloscope);
                OscilloscopeResizeContainer oscilloscopeResizeContainer = (OscilloscopeResizeContainer) oscilloscopeUIContainer.findViewById(R.id.resize_container);
                // Set twice on the resize container: first with the plot view here, then replaced
                // by the canvas further down.
                oscilloscopeResizeContainer.setOscilloscope(oscilloscopeUI);


                // The tag carries the map key, so the container can be matched back to its entry.
                oscilloscopeUIContainer.setTag(key);
                // Registered under the same lock as the remove in removeOscilloscope.
                synchronized (oscilloscops) {
                    oscilloscops.put(key, oscilloscopeUIContainer);
                }

                OscilloscopeCanvas scanvas = new OscilloscopeCanvas(activity, scilloscope);
                oscilloscopeUI.addView(scanvas, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                oscilloscopeUI.setOscilloscope(scanvas);
                oscilloscopeUIContainer.setOscilloscope(scanvas);
                oscilloscopeResizeContainer.setOscilloscope(scanvas);


                // The canvas takes no focus, leaving key and touch focus to the surrounding views.
                scanvas.setFocusable(false);
                scanvas.setFocusableInTouchMode(false);
                scanvas.setZOrderMediaOverlay(true); //to slucajno ne bude iznad

                // Reuses the inflated layout params so the rules from the layout file stay and
                // only the size changes.
                RelativeLayout.LayoutParams plotParams = (RelativeLayout.LayoutParams) oscilloscopeUI.getLayoutParams();
                plotParams.height = height;
                plotParams.width = width;

                oscilloscopeUI.setLayoutParams(plotParams);

                // The panel adds 33 dp and 25 dp to the plot height. Example at density 2.0 with
                // height 300: 300 + 66 + 50 = 416 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height + pxFromDp(33) + pxFromDp(25)));


                WindowManager wm = (WindowManager) TApp.getTApp().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // Both stay 0 when the window service is missing. That disables the left-margin
                // check but not the bottom one.
                int screenHeight = 0, screenWidth = 0;

                if (wm != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    screenHeight = metrics.heightPixels;
                    screenWidth = metrics.widthPixels;

                }

                // Example with a 1080 px wide screen: a left margin of 1075 gives 1085 > 1080, so
                // the margin becomes 10.
                if (screenWidth > 0 && leftMargin + 10 > screenWidth) {
                    Log.d("", "out of range left margin=" + leftMargin);
                    params.leftMargin = 10;         //osigurac jer projekti iznad 1000x1000 ne mogu u svakom rezoluciji korektno ostati na originalnim pozicijama
                } else
                    params.leftMargin = leftMargin;

                // With screenHeight at 0, any positive bottom margin is reset to 10. The second
                // branch catches a panel pushed below the bottom edge: bottomMargin -400 with
                // height 300 gives -100 < 10, so the margin becomes 10.
                if (bottomMargin > 0 && bottomMargin + 10 > screenHeight) {
                    Log.d("", "out of range bottom margin=" + bottomMargin);
                    params.bottomMargin = 10;         //osigurac jer projekti iznad 1000x1000 ne mogu u svakom rezoluciji korektno ostati na originalnim pozicijama
                } else if (bottomMargin + plotParams.height < 10) {
                    params.bottomMargin = 10;
                } else
                    params.bottomMargin = bottomMargin;


                // Because of this rule, the margins count from the bottom-left corner of
                // main_view.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                oscilloscopeUIContainer.setBackgroundColor(Color.TRANSPARENT);
                mainLayout.addView(oscilloscopeUIContainer, params);

            }
        });
    }
}
