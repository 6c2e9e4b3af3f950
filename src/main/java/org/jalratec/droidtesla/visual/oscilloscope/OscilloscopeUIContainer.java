/*
 * Hosts an oscilloscope panel with a properties button, a JPEG export button and drag-to-move
 * handling. setOscilloscope stores the OscilloscopeCanvas and wires both buttons, and each button
 * does nothing while the Engine reports it is started. Export asks for a name in a dialog, then
 * the Exporter task runs doExport off the UI thread to write the canvas bitmap and reports the
 * saved path. Touch events the superclass does not consume drag the container by its margins, with
 * down, move and up sharing the margin and location fields, and the final position goes to the
 * canvas on release.
 */
package org.jalratec.droidtesla.visual.oscilloscope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.jalratec.droidtesla.ActivityElementProperties;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.electronics.ElementFactory;
import org.jalratec.droidtesla.engine.Engine;
import org.jalratec.droidtesla.util.Util;

public class OscilloscopeUIContainer extends RelativeLayout {

    private OscilloscopeCanvas canvas;


    public OscilloscopeUIContainer(Context context) {
        super(context);
    }

    public OscilloscopeUIContainer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public OscilloscopeUIContainer(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

    }

    /**
     * Both button ids are looked up on this container, so its child layout must already be
     * inflated; canvas must be set before touch events or stop, which use it.
     */
    public void setOscilloscope(final OscilloscopeCanvas canvas){
        this.canvas = canvas;

        ((ImageButton)this.findViewById(R.id.button_oscilloscope_properties)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Engine.getInstance().isStarted()){
                    Intent i = new Intent(getContext(), ActivityElementProperties.class);
                    // The properties activity receives the oscilloscope id, its properties from
                    // TApp and the element name looked up from its widget type.
                    i.putExtra("PROPERTIES_ID", TApp.getTApp().getProperties(canvas.getOscilloscope()));
                    i.putExtra("WIDGET_ID", canvas.getOscilloscope());
                    i.putExtra("WIDGET_NAME_ID", ElementFactory.getElementName(TApp.getTApp().getWidgetType(canvas.getOscilloscope())));

                    ((Activity) getContext()).startActivity(i);
                }
            }
        });

        ((ImageButton)this.findViewById(R.id.button_oscilloscope_export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Engine.getInstance().isStarted()){
                    LayoutInflater factory = LayoutInflater.from(getContext());
                    final View textEntryView = factory.inflate(R.layout.dialog_export_graph, null);

                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.label_export_to_jpeg)
                            .setView(textEntryView)
                            .setPositiveButton(R.string.label_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            String name = ((EditText)textEntryView.findViewById(R.id.export_edit)).getText().toString();

                                            // An empty or whitespace-only name starts no export;
                                            // the dialog just closes.
                                            if(name!=null && name.trim().length()>0){
                                                new Exporter().execute(name);
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.label_cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                            .create().show();
                }
            }
        });
    }

    /**
     * Writes into a DroidTesla folder under external storage, creating it if needed; the current
     * millis are appended, so a name "scope" gives "scope-<millis>.jpeg" and repeated exports do
     * not overwrite each other. Returns the absolute path; any failure throws, which Exporter
     * turns into a null result.
     */
    private String doExport(String name) throws Exception {
        String fileName = name+"-"+System.currentTimeMillis()+".jpeg";

        File sdFolder = Environment.getExternalStorageDirectory();
        File safeFile = new File(sdFolder.getAbsoluteFile()+"/DroidTesla");
        if(!safeFile.exists() && !safeFile.mkdirs()){
            throw new RuntimeException("Could not create directories, "+safeFile.getAbsolutePath());
        }

        String result = safeFile.getAbsolutePath()+"/"+fileName;
        FileOutputStream out = new FileOutputStream(result);

        try{
            Bitmap bitmap = canvas.getBitmap();

            // A null bitmap fails the export with an exception; the finally block closes the
            // stream either way.
            if(bitmap!=null){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                bitmap.recycle();
            }else{
                throw new RuntimeException("Export oscilloscope image failed ");
            }
        }finally {
            out.close();
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag handling runs only when the superclass has not consumed the event.
        if(super.onTouchEvent(event)){
            return true;
        }else{
            return doOnTouchEvent(event);
        }
    }

    // Drags the container by shifting its left and bottom margins.
    public boolean doOnTouchEvent(MotionEvent event) {
        // Down, move and up return true so the rest of the gesture keeps arriving here; other
        // actions return false.
        boolean result = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldLocation = new PointF(event.getRawX(), event.getRawY());
                Engine.getInstance().isStarted();

                RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                // The start margins are kept so ACTION_UP can tell whether the container actually
                // moved.
                leftMargin = startLeftMargin = startParams.leftMargin;
                bottomMargin = startBottomMargin = startParams.bottomMargin;
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                oldLocation = null;

                // A tap without movement leaves the margins at their start values, so the canvas
                // is not updated.
                if(leftMargin!=startLeftMargin || bottomMargin!=startBottomMargin){
                    canvas.updateMargins(leftMargin, bottomMargin);
                }

                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                final float x = event.getRawX();
                final float y = event.getRawY();
                // Deltas are taken from the previous event, not from ACTION_DOWN, because
                // oldLocation is reset at the end of each move; an earlier ACTION_DOWN is needed,
                // as oldLocation is null otherwise.
                dX = x - oldLocation.x;
                dY = y - oldLocation.y;
                params.leftMargin = (int)(params.leftMargin +dX);
                // Screen y grows downward while bottomMargin counts up from the bottom, so dY is
                // negated: a move from (100, 200) to (110, 230) adds 10 to leftMargin and
                // subtracts 30 from bottomMargin. The int cast drops fractional pixels.
                params.bottomMargin = (int)(params.bottomMargin +(-dY));

                leftMargin = params.leftMargin;
                bottomMargin = params.bottomMargin;
                this.setLayoutParams(params);
                oldLocation = new PointF(event.getRawX(), event.getRawY());
                result = true;
                break;
        }

        return result;
    }

    /**
     * Shared across the events of one drag: the current margins and the ones captured at
     * ACTION_DOWN.
     */
    int leftMargin,bottomMargin,startLeftMargin,startBottomMargin;

    float dX = 0.0f, dY = 0.0f;
    PointF oldLocation;

    public void stop() {
        this.canvas.stop();
    }

    /**
     * Takes the export name as its only parameter and yields the saved path, or null when doExport
     * failed.
     */
    private class Exporter extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressBar;

        @Override
        protected String doInBackground(final String... params) {
            String name = params[0];

            try {
                return doExport(name);
            } catch (Throwable e) {
                // Any failure, including the RuntimeException thrown by doExport, is reported
                // through Util and becomes null so no path is shown.
                Util.instance().exception(e);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread and not cancelable, so the user waits until the background
            // write finishes.
            if (mProgressBar == null) {
                mProgressBar = new ProgressDialog(getContext());
                mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressBar.setCancelable(false);
                mProgressBar.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressBar != null) {
                mProgressBar.dismiss();
                mProgressBar = null;
            }

            // Only a successful export, with a non-empty path, produces the notification; failures
            // were already reported in doInBackground.
            if (!TextUtils.isEmpty(result)) {
                String message = String.format(getContext().getString(R.string.export_is_saved_in), result);

                Util.instance().showNotifications(message, Toast.LENGTH_LONG);

            }
        }
    }
}
