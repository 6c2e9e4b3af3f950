/*
 * Holds app-wide constants and a singleton, created by init(context), that sets up display scale,
 * version info, a trial expiry time and the working directories. The instance records the thread
 * that built it and a Handler on that thread. updateUI and showNotifications either run work there
 * directly or post it, so init must run on the main thread. Errors flow through exception(), which
 * writes the stack trace to a numbered file, prints it and shows a toast. The static directory
 * paths and trial fields are filled only by the constructor, so they stay null or at their
 * defaults until init runs.
 */
package org.jalratec.droidtesla.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jalratec.droidtesla.ActivityAccount;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TFileManager;

public class Util {

    public static final boolean DEBUG = false;

    public static final boolean BESPLATNA = true;
    public static final int GRID = 15;

    /**
     * Firestore collection names; Projects is the collection WebAdapter queries.
     */
    public static final String Info = "Info";
    public static final String Users = "Users";
    public static final String Projects = "Projects";
    public static final String Comments = "Comments";

    public static final String DOWNLOAD_FILE = "Download";
    public static final String SUBCIRCUITS_FILE = "Subcircuits";

    public static String TESLA_DIR;
    public static String CASH_DIR;
    public static String LATEST_DIR;
    public static String MY_DIR;


    /**
     * Set by the constructor from the install time; the defaults apply until init runs.
     */
    public static boolean TRIAL_VERSION_EXPIRED = false;
    public static String TIME_EXPIRED = "";

    /**
     * Starts equal to ZOOM_100 and can be changed with setScale, while ZOOM_100 never changes
     * after construction.
     */
    public float scale = 1.0f;
    public String VERSION;
    private static Util util;
    private float ZOOM_100;  //podrazumijevani zoom 100%

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so that thread must
     * have one.
     */
    private final Handler handlerUI = new Handler();
    /**
     * Captured at construction. isMainThread and updateUI compare against it, so it is the UI
     * thread only if init is called there.
     */
    private final Thread mainGUThread = Thread.currentThread();

    private Util(Context context) {
        try {


            float density = context.getResources().getDisplayMetrics().density;
            // Never below 1.0: density 0.75 gives 1.0, while density 2.625 stays 2.625.
            if (density > 1.0f) {
                ZOOM_100 = density;  //podrazumijevani zoom 100%
                scale = density;
            } else {
                ZOOM_100 = 1.0f;   //podrazumijevani zoom 100%
                scale = 1.0f;
            }

            log("PackageName=" + context.getPackageName());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION = pinfo.versionName;
            // Parses the version name as a double. A non-numeric name throws, the outer catch
            // reports it, and all the directory setup below is skipped.
            log("VERSION=" + new Double(VERSION) + " BESPLATNA=" + BESPLATNA + " CODE=" + pinfo.versionCode);

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                Log.d("T_UTIL", "FIRST INSTALL TIME:" + new Date(info.firstInstallTime));
                Log.d("T_UTIL", "LAST UPDATE   TIME:" + new Date(info.lastUpdateTime));

                // These four values feed only the log line below.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - info.firstInstallTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - info.firstInstallTime);
                long hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - info.firstInstallTime);
                long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - info.firstInstallTime);

                // trial period is five days (in milliseconds)
                if (info.firstInstallTime + 432000000L <= System.currentTimeMillis())
                    TRIAL_VERSION_EXPIRED = true;
                else
                    TRIAL_VERSION_EXPIRED = false;

                // Expiry is install time plus 5 × 24 × 3600 × 1000 = 432,000,000 ms, the same sum
                // the flag check uses. It is formatted in the default locale and time zone.
                TIME_EXPIRED = new SimpleDateFormat("yyyy MMM dd 'at' HH:mm").format(new Date(info.firstInstallTime + 432000000L));


                Log.d("T_UTIL", "            TIME: seconds:" + seconds + " minutes:" + minutes + " hours:" + hours + " days:" + days + " trial_period_expired:" + TRIAL_VERSION_EXPIRED + "  TIME_EXPIRED:" + TIME_EXPIRED);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            File teslaDir;
            // Uses external storage when mounted, otherwise the app cache directory; either way
            // TESLA_DIR ends in DroidTesla.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                teslaDir = Environment.getExternalStorageDirectory();
                teslaDir = new File(teslaDir.getAbsoluteFile() + "/DroidTesla");
                if (!teslaDir.exists()) {
                    if (!teslaDir.mkdirs())
                        log("NESPELO KREIRANJE Tesla Cash-a!");
                }
            } else {
                teslaDir = new File(context.getCacheDir() + "/DroidTesla");
                if (!teslaDir.exists()) {
                    if (!teslaDir.mkdirs())
                        log("NESPELO KREIRANJE Tesla Cash-a!");
                }
            }
            TESLA_DIR = teslaDir.getAbsolutePath();


            // The .cash tree is deleted and recreated on each construction, so LATEST and MY_DIR
            // start empty at every launch.
            teslaDir = new File(TESLA_DIR + "/.cash");
            if (teslaDir.exists())
                TFileManager.delete(teslaDir);
            CASH_DIR = teslaDir.getAbsolutePath();
            // mkdirs returns false on failure. The failure is only logged and the paths are still
            // stored.
            if (!teslaDir.mkdirs())
                log("NESPELO KREIRANJE CASH_DIR-a!");
            teslaDir = new File(CASH_DIR + "/LATEST");
            if (!teslaDir.mkdirs())
                log("NESPELO KREIRANJE LATEST_DIR-a!");
            LATEST_DIR = teslaDir.getAbsolutePath();

            teslaDir = new File(CASH_DIR + "/MY_DIR");
            if (!teslaDir.mkdirs())
                log("NESPELO KREIRANJE MY_DIR-a!");
            MY_DIR = teslaDir.getAbsolutePath();

            // mkdir creates a single level, which is enough because the files directory already
            // exists. These folders are kept across launches.
            File app_dir = TApp.getTApp().getFilesDir();
            File file_download = new File(app_dir.getAbsoluteFile() + "/" + DOWNLOAD_FILE);
            if (!file_download.exists())
                file_download.mkdir();

            File file_subcircuits = new File(app_dir.getAbsoluteFile() + "/" + SUBCIRCUITS_FILE);
            if (!file_subcircuits.exists())
                file_subcircuits.mkdir();


        } catch (Throwable e) {
            // Any failure during setup is reported here, and fields not yet assigned stay unset.
            exception(e);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getZoom100() {
        return ZOOM_100;
    }

    /**
     * Runs inline on the construction thread, otherwise posts to its Handler, so the caller never
     * waits for the runnable.
     */
    public void updateUI(Runnable runnable) {
        if (mainGUThread == Thread.currentThread())
            runnable.run();
        else
            handlerUI.post(runnable);
    }

    /**
     * Creates the instance only once, and later calls ignore their context. instance() returns
     * null until this has run.
     */
    public static void init(Context context) {

        if (util == null)
            util = new Util(context);

    }

    public static Util instance() {
        return util;
    }

    public void showNotifications(final String text, final int duration) {

        updateUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TApp.getTApp().getApplicationContext(), text, duration).show();
            }
        });
    }

    public void showNotifications(final int text, final int duration) {
        showNotifications(getString(text), duration);
    }

    /**
     * The toast shows the exception's message, or "Error" plus toString() when that message is
     * null or blank.
     */
    public void exception(Throwable e) {
        uncaughtException("exception", e);
        e.printStackTrace();
        String message = e.getMessage();
        if (message != null && message.trim().length() > 0)
            showNotifications(message, Toast.LENGTH_LONG);
        else
            showNotifications("Error \n" + e.toString(), Toast.LENGTH_LONG);
    }

    public String getString(int resId) {
        return TApp.getTApp().getString(resId);
    }

    /**
     * Writes under external DroidTesla/errors. It tries the name stacktrace.txt, then "
     * (1)stacktrace.txt", " (2)stacktrace.txt" and so on until one is free, so older traces are
     * kept. Failures are only printed.
     */
    public void writeToFile(String data) {

        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/DroidTesla/errors");

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    throw new RuntimeException("Could not create directories, " + file.getAbsolutePath());
                }
            }

            int i = 0;
            String fileName = "stacktrace.txt";

            while (new File(file, fileName).exists()) {
                i++;
                fileName = " (" + i + ")stacktrace.txt";
            }

            FileWriter fileWriter = new FileWriter(file + "/" + fileName);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Renders the full stack trace into a string and hands it to writeToFile.
     */
    public void uncaughtException(String file, Throwable t) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        writeToFile(stacktrace);
    }

    /**
     * Unlike log(Object), a Throwable goes through exception(), so it is written to a file and
     * shown as a toast.
     */
    public void log(Throwable t) {
        exception(t);
    }

    public void log(Object s) {
        if (s == null)
            Log.d("OBJECT ERROR IS NULL", "OBJECT ERROR IS NULL");
        else
            Log.d("LOG", "LOG=" + s.toString());
    }

    /**
     * Returns false at once when nobody is signed in, while the dialog is still on screen;
     * pressing OK opens ActivityAccount. The context must be able to host a dialog.
     */
    public boolean checkAccount(String message, final Context context) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Util.instance().getString(R.string.info));
            builder.setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, ActivityAccount.class);
                            context.startActivity(intent);
                        }
                    })
                    .create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only on the thread that ran init.
     */
    public boolean isMainThread() {
        return mainGUThread == Thread.currentThread();
    }
}
