/*
 * Builds and runs the app's start screen: a full-screen layout whose background is composited from
 * drawable resources and cached as a PNG, with eleven image buttons placed along two
 * quarter-circle arcs. createView draws or loads the background, then set10Buttons and set4Buttons
 * position the buttons around the screen corners that the big and small circles occupy. Each
 * button listener first checks reqCheck, which MyLicenseCheckerCallback sets on a denied licence,
 * and shows the licence dialog instead of acting. onStop releases every bitmap and view that
 * createView made, and onRestart rebuilds them, so the two must stay paired.
 */
package org.jalratec.droidtesla;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.firebase.auth.FirebaseAuth;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.jalratec.droidtesla.commands.toolbar.CreateSubcircuitInfo;
import org.jalratec.droidtesla.commands.toolbar.menu.About;
import org.jalratec.droidtesla.util.TLog;
import org.jalratec.droidtesla.util.Util;

public class ActivityMain extends AppCompatActivity
{
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Placeholder salt for the licence obfuscator; replace with your own random bytes.
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private static final String TAG = "ActivtyMain";

	/**
	 * Button edge as a share of the screen's short side; for example 1080 px gives round(1080*0.2)
	 * = 216 px buttons.
	 */
	public static final double RATIO_BUTTON       = 0.2d;
	/**
	 * Share of the short side used both as the big circle's radius and as the arc radius of the
	 * six corner buttons, which keeps the buttons on the circle's rim.
	 */
	public static final double RATIO_BIG_CIRCEL   = 0.72d;
	public static final int    SMAL_IMAGE_SIZE		= 644;
	public static final int    BIG_IMAGE_SIZE			= 1122;
	/**
	 * Names of the private files that cache the composed landscape and portrait backgrounds; a
	 * name with no file yet makes createView compose and write the background again.
	 */
	public static final String HORIZONTAL_BACKGROUND_CASH = ".h_background_9";
	public static final String VERTIKAL_BACKGROUND_CASH   = ".v_background_9";

	/**
	 * Static, so it is shared by every instance of this activity; only allow() sets it.
	 */
	private static boolean           licenceOK                      = false;
	private static final int  RC_SIGN_IN = 123;

	private LicenseCheckerCallback mLicenseCheckerCallback = null;
	private LicenseChecker         mChecker                = null;
	/**
	 * Set true by dontAllow and false by allow; while true every button listener opens the licence
	 * dialog instead of its action.
	 */
	private boolean                reqCheck                = false;

	/**
	 * Bitmaps made by createView that onStop must recycle.
	 */
	private Vector<Bitmap>    bitmaps = new Vector<>();
	/**
	 * Every button ImageView added to the layout, kept so onStop can detach their drawables.
	 */
	private Vector<ImageView> imageView = new Vector<>();
	private AbsoluteLayout layout = null;

	/**
	 * Sets up a full-screen, untitled window; the title feature must be requested before
	 * setContentView or the platform throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("", "onCreate ActivityMain");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		layout = (AbsoluteLayout)findViewById(R.id.main_layout);
		createView();
		TInfo.show(this);
		if (needToCheckLicence())
		{
			doCheck();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so a user who denied access is asked again each time the activity
		// returns.
		checkReadPermission();
	}
	private  static final int REQUEST_READ_STORAGE = 112;

	private void checkReadPermission()
	{
		// Ask for read access to external storage if it is not granted yet.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_READ_STORAGE);
		}
	}

	/**
	 * Only results for the sign-in flow started by accountListenerNew (request code RC_SIGN_IN)
	 * are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN)
		{
			IdpResponse.fromResultIntent(data);

			// Successfully signed in
			if (resultCode == RESULT_OK)
			{
				FirebaseAuth.getInstance().getCurrentUser();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults)
	{

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			case REQUEST_READ_STORAGE:
				// An empty grantResults array, as when the request is cancelled, shows no message;
				// only an explicit denial does.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "No permission to read external storage.", Toast.LENGTH_SHORT).show();
				}
				return;
		}

	}

	/**
	 * Shows a non-cancelable dialog offering to buy, retry or quit; it is posted to the main
	 * looper so it can be called from the licence callback as well as from click listeners.
	 */
	private void showLicenceDialog()
	{
		Handler mHandler;
		Looper mainLooper = Looper.getMainLooper();
		mHandler = new Handler(mainLooper);
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(ActivityMain.this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body).setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens the store page for this app's own package name.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					}
				}).setNeutralButton(R.string.try_again_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Retry reuses the checker and callback that doCheck created the first
						// time.
						doCheck();
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).setCancelable(false).create().show();
			}
		});
	}

	/**
	 * Starts a licence check, handing the work to Util.instance().updateUI; the outcome arrives
	 * later in MyLicenseCheckerCallback.
	 */
	private void doCheck()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// Callback and checker are created lazily, once per activity, so repeated checks
				// from the retry button share them and onDestroy releases the single checker.
				if (mLicenseCheckerCallback == null)
				{
					mLicenseCheckerCallback = new MyLicenseCheckerCallback();
				}
				if (mChecker == null)
				{
					String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

					mChecker = new LicenseChecker(ActivityMain.this, new ServerManagedPolicy(ActivityMain.this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
				}
				mChecker.checkAccess(mLicenseCheckerCallback);
			}
		};
		Util.instance().updateUI(r);
	}

	/**
	 * A positive result is only written to preferences under "licence_ok" without a message; a
	 * negative result only shows result as a toast. Nothing here ever writes false to that
	 * preference.
	 */
	private void displayResult(final String result, final boolean licenceIsOK)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				if (licenceIsOK)
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TApp.getTApp());
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("licence_ok", licenceIsOK);
					edit.commit();
				}
				else
				{
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
			}
		};
		Util.instance().updateUI(r);
	}


	/**
	 * Intercepts Back to ask for confirmation; returning true consumes the key so the activity
	 * closes only through the Yes button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.quit).setMessage(R.string.really_quit).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			}).setNegativeButton(R.string.label_no, null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		/**
		 * Clears reqCheck so the buttons work again after a retry succeeds; nothing runs if the
		 * activity is already finishing.
		 */
		public void allow(int policyReason)
		{
			if (isFinishing())
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			// Should allow user access.
			displayResult(getString(R.string.allow), true);
			licenceOK = true;
			reqCheck = false;
			TLog.d("", "LICENSE Policy.LICENSED");
		}

		public void dontAllow(int policyReason)
		{
			if (isFinishing())
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			// Set before the dialog appears, so while it is shown and after it is closed, every
			// button click reopens it.
			reqCheck = true;
			displayResult(getString(R.string.dont_allow), false);
			// Should not allow access: log the reason and show a dialog
			// that takes the user to Market.
			if (policyReason == Policy.RETRY)
			{
				TLog.d("", "LICENSE Policy.RETRY");
			}
			else
			{
				if (policyReason == Policy.LICENSED)
				{
					TLog.d("", "LICENSE Policy.LICENSED");
				}
				else
				{
					if (policyReason == Policy.NOT_LICENSED)
					{
						TLog.d("", "LICENSE Policy.NOT_LICENSED");
					}
				}
			}
			// The dialog is shown for every reason code, including RETRY.
			showLicenceDialog();
		}

		/**
		 * Only a toast is shown; reqCheck stays as it was, so an error neither blocks nor unblocks
		 * the buttons.
		 */
		public void applicationError(int errorCode)
		{
			if (isFinishing())
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			// This is a polite way of saying the developer made a mistake
			// while setting up or calling the license checker library.
			// Please examine the error code and fix the error.
			TLog.d("", "LICENSE errorCode:" + errorCode);
			String result = String.format(getString(R.string.application_error), errorCode);
			displayResult(result, false);
		}
	}

	/**
	 * Returns false in every case, so onCreate never calls doCheck; a check can still be started
	 * from the licence dialog's retry button.
	 */
	private boolean needToCheckLicence()
	{
		return false;
	}

	/**
	 * Opens ActivityAccount directly, with no sign-in step.
	 */
	private View.OnClickListener accountListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				Intent intent = new Intent(ActivityMain.this, ActivityAccount.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Launches the sign-in screen with email and Google providers only when no user is signed in;
	 * with a signed-in user a click does nothing, and any exception is only logged.
	 */
	private View.OnClickListener accountListenerNew = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				try
				{
					FirebaseAuth auth = FirebaseAuth.getInstance();
					if (auth.getCurrentUser() == null)
					{
						// Choose authentication providers
						List<AuthUI.IdpConfig> providers = Arrays.asList(
								new AuthUI.IdpConfig.EmailBuilder().build(),
								new AuthUI.IdpConfig.GoogleBuilder().build()
						);

						// Create and launch sign-in intent
						startActivityForResult(
								AuthUI.getInstance()
										.createSignInIntentBuilder()
										.setAvailableProviders(providers)
										.build(),
								RC_SIGN_IN);
					}
				}
				catch (Throwable t)
				{
					Log.d("ERROR::", " MESSAGE:" + t.getMessage());
					t.printStackTrace();
				}
			}
		}
	};

	private View.OnClickListener aboutListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				new About().about(ActivityMain.this);
			}
		}
	};

	private View.OnClickListener whatNewListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				TInfo.showWhatINew(ActivityMain.this, null);
			}
		}
	};

	private View.OnClickListener themeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				Intent intent = new Intent(ActivityMain.this, ActivityPreference.class);
				intent.putExtra("open_theme", true);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener settingsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				Intent intent = new Intent(ActivityMain.this, ActivityPreference.class);
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener onlineProjectsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				// Stops here when checkAccount returns false, so ActivityWeb opens only for users
				// with an account.
				if (Util.instance().checkAccount(TApp.getTApp().getString(R.string.set_up_a_account_browse), ActivityMain.this) == false)
				{
					return;
				}

				Intent intent = new Intent(ActivityMain.this, ActivityWeb.class);

				startActivity(intent);
			}
		}
	};

	private View.OnClickListener examplesListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				// REORDER_TO_FRONT brings an existing workspace activity forward instead of
				// stacking a new one; the extra tells it what to open or start.
				Intent intent = new Intent(ActivityMain.this, ActivityWorkspace.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("REQUEST_TO_OPEN_OR_START", "EXAMPLE");
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener myProjectsListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				Intent intent = new Intent(ActivityMain.this, ActivityWorkspace.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("REQUEST_TO_OPEN_OR_START", "PROJECT");
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener newProjectListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				// With no unsaved changes a new project is started here and the workspace is
				// shown; otherwise the workspace gets NEW_CIRCUIT and handles the unsaved project
				// itself.
				if (TApp.getTApp().isProjectModified() == false)
				{
					TApp.getTApp().startNewInvodeAndWait(true);
					showWorkspace();
					return;
				}

				Intent intent = new Intent(ActivityMain.this, ActivityWorkspace.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("REQUEST_TO_OPEN_OR_START", "NEW_CIRCUIT");
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener newChipListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TApp.getTApp());
				// Until the "create_subcircuit_info" preference is true, a click only shows the
				// CreateSubcircuitInfo screen and creates nothing.
				boolean show_info = prefs.getBoolean("create_subcircuit_info", false);
				if (show_info == false)
				{
					CreateSubcircuitInfo createSubcircuitInfo = new CreateSubcircuitInfo();
					createSubcircuitInfo.info(ActivityMain.this);
					return;
				}

				if (TApp.getTApp().isProjectModified() == false)
				{
					// Same flow as newProjectListener, but passes false and, in the modified case,
					// requests NEW_SUBCIRCUIT.
					TApp.getTApp().startNewInvodeAndWait(false);
					showWorkspace();
					return;
				}

				Intent intent = new Intent(ActivityMain.this, ActivityWorkspace.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("REQUEST_TO_OPEN_OR_START", "NEW_SUBCIRCUIT");
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener backToWorkspaceListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (reqCheck)
			{
				showLicenceDialog();
			}
			else
			{
				showWorkspace();
			}
		}
	};

	/**
	 * Returns to the workspace without asking it to open or start anything.
	 */
	public void showWorkspace()
	{
		Intent intent = new Intent(ActivityMain.this, ActivityWorkspace.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mChecker != null)
		{
			// Releases the licence checker that doCheck created.
			mChecker.onDestroy();
		}
	}

	@Override
	protected void onRestart()
	{
		// Rebuilds the background and buttons that onStop removed and recycled; without this the
		// screen would be empty after returning from another activity.
		createView();
		super.onRestart();
	}

	/**
	 * Reads the screen size in pixels, so landscape and portrait need separate backgrounds and
	 * button positions.
	 */
	private void createView()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		boolean isHorisontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Uses the cached PNG when one loads; otherwise composes a new one, which also writes the
		// cache.
		Bitmap bitmap = getChasedBG(isHorisontal);
		if (bitmap == null)
		{
			bitmap = createBG(isHorisontal, width, height);
		}
		if (bitmap != null)
		{
			double sizeMb = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024000d;
			Log.d("", "VELICINA  PNG2 =" + (sizeMb));
			layout.setBackground(new BitmapDrawable(getResources(), bitmap));
			// Tracked so onStop can recycle it after detaching it from the layout.
			bitmaps.add(bitmap);
		}

		set10Buttons(layout, isHorisontal, width, height);
		set4Buttons(layout, isHorisontal, width, height);
	}

	/**
	 * Returns null when the cache file is missing or cannot be read, because the exception is
	 * caught and only printed; decodeStream also returns null for data it cannot decode.
	 */
	private Bitmap getChasedBG(boolean isHorisontal)
	{
		Bitmap bitmap = null;
		String name = isHorisontal ? HORIZONTAL_BACKGROUND_CASH : VERTIKAL_BACKGROUND_CASH;

		try (FileInputStream in = openFileInput(name))
		{
			bitmap = BitmapFactory.decodeStream(in);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Draws the metal background, small circle, big circle and text, in that order, onto a
	 * screen-sized ARGB_8888 bitmap; later layers cover earlier ones. Each layer has its own try,
	 * so one failure does not stop the others but does block caching.
	 */
	private Bitmap createBG(boolean isHorisontal, int width, int height)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			boolean result = true;
			try
			{
				setBackground(canvas, isHorisontal, width, height);
			}
			catch (Throwable t)
			{
				result = false;
				t.printStackTrace();
			}

			try
			{
				setSmalCircle(canvas, isHorisontal, width, height);
			}
			catch (Throwable t)
			{
				result = false;
				t.printStackTrace();
			}
			try
			{
				setBigCircle(canvas, isHorisontal, width, height);
			}
			catch (Throwable t)
			{
				result = false;
				t.printStackTrace();
			}
			try
			{
				setText(canvas, isHorisontal, width, height);
			}
			catch (Throwable t)
			{
				result = false;
				t.printStackTrace();
			}

			String name = isHorisontal ? HORIZONTAL_BACKGROUND_CASH : VERTIKAL_BACKGROUND_CASH;
			// Only a fully drawn image is cached; a partly drawn one is returned as is and
			// composed again next time.
			if (result)
			{
				try (FileOutputStream out = openFileOutput(name, Context.MODE_PRIVATE))
				{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				}
				// After writing, the drawn bitmap is recycled and the screen uses the copy
				// reloaded from the file; if that reload fails the method returns null and the
				// layout gets no background.
				bitmap.recycle();
				bitmap = getChasedBG(isHorisontal);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Order matters: drawables are detached from views and the layout before the bitmaps are
	 * recycled, so nothing is left pointing at a recycled bitmap; onRestart then creates
	 * everything again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		for (ImageView iv : imageView)
		{
			unbindDrawables(iv);
		}
		layout.getBackground().setCallback(null);
		layout.setBackground(null);
		for (Bitmap b : bitmaps)
		{
			b.recycle();
		}
		imageView.clear();
		bitmaps.clear();
		layout.removeAllViews();
	}

	/**
	 * Detaches the button's image and background drawables so they no longer hold a callback to
	 * the view.
	 */
	private void unbindDrawables(ImageView iv)
	{
		if (iv.getBackground() != null)
		{
			iv.getBackground().setCallback(null);
			iv.getDrawable().setCallback(null);
			iv.setBackground(null);
		}
	}

	/**
	 * Draws the small circle centred near the top-left corner in landscape, or the bottom-left in
	 * portrait, with a radius of a quarter of the long side.
	 */
	private void setSmalCircle(Canvas c, boolean isHorisontal, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mali_krug, options);
		Rect target = null;
		if (isHorisontal)
		{
			// Example for width 1920: unit = 174, diameter = 960, rect = (-306, -306, 654, 654),
			// so the centre sits at (174, 174) and most of the circle lies off screen.
			int unit = width / 11;
			int widht = (width / 4) * 2;
			target = new Rect(-widht / 2 + unit, -(width / 4) + unit, (-widht / 2) + unit + (widht), -(width / 4) + unit + widht);

		}
		else
		{
			int unit = height / 11;
			int widht = (height / 4) * 2;
			// Same size in portrait, but mirrored to the bottom edge: the centre is at (unit,
			// height - unit).
			target = new Rect(-widht / 2 + unit, height - (height / 4) - unit, (-widht / 2) + unit + (widht), height - (height / 4) - unit + widht);
		}

		double sizeMb = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024000d;
		Log.d("", "VELICINA  SmallCircle=" + (sizeMb));

		c.drawBitmap(bitmap, null, target, null);
		bitmap.recycle();
	}

	/**
	 * Draws the big circle centred exactly on the bottom-right corner in landscape, or the
	 * top-right in portrait, so only one quarter is visible.
	 */
	private void setBigCircle(Canvas c, boolean isHorisontal, int width, int height)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.veliki_krug, options);

		Rect target = null;
		double ratio  = RATIO_BIG_CIRCEL;

		if (isHorisontal)
		{
			// Example for landscape height 1080: round(777.6) = 778, diameter 1556, rect =
			// (width-778, 302, width+778, 1858).
			int diameter = (int)Math.round( height * ratio)*2;
			int radius = diameter / 2;
			target = new Rect(width - radius, height - radius, width - radius + diameter, height -radius + diameter);
		}
		else
		{
			int diameter = (int)Math.round( width * ratio)*2;
			int radius = diameter / 2;
			target = new Rect(width - radius, -radius, width - radius + diameter,  -radius + diameter);
		}
		int sizeMb = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024000;
		Log.d("", "VELICINA  BigCircle=" + (sizeMb));

		c.drawBitmap(bitmap, null, target, null);
		bitmap.recycle();
	}

	/**
	 * Scales the orientation-specific text image to a fifth of the screen height and places it 10
	 * px in from the bottom-left corner in landscape or the bottom-right corner in portrait.
	 */
	private void setText(Canvas c, boolean isHorisontal, int width, int height)
	{
		Bitmap bitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;


		Rect target = null;

		bitmap = BitmapFactory.decodeResource(getResources(), isHorisontal ? R.drawable.text_h : R.drawable.text_v, options);

		if (isHorisontal)
		{
			int height_ = height / 5;
			// Example for height 1080: height_ = 216 and width_ = round(216 * 1.6073...) = 347,
			// giving the rect (10, 854, 357, 1070).
			int width_ = (int) Math.round(height_ * 1.607361963190184);
			target = new Rect(10, height - height_ - 10, width_ + 10, height - 10);
		}
		else
		{
			int height_ = height / 5;
			int width_ = (int) Math.round(height_ * 0.6221374045801527);
			target = new Rect(width - width_ - 10, height - height_ - 10, width - 10, height - 10);
		}
		double sizeMb = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024000d;
		Log.d("", "VELICINA  TEXT=" + (sizeMb));

		c.drawBitmap(bitmap, null, target, null);
		bitmap.recycle();
	}

	/**
	 * Places six buttons on an arc of radius RATIO_BIG_CIRCEL times the short side, centred on the
	 * big circle's corner, 18 degrees apart from 0 to 90 degrees.
	 */
	private void set10Buttons(AbsoluteLayout layout, boolean isHorisontal, int width, int height)
	{
		int size;
		double r;
		if (isHorisontal)
		{
			size = (int) Math.round(height * RATIO_BUTTON);
			r = height * RATIO_BIG_CIRCEL;
		}
		else
		{
			size = (int) Math.round(width * RATIO_BUTTON);
			r = width * RATIO_BIG_CIRCEL;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int sirina = 0;
		int visina = 0;

		if (isHorisontal)
		{
			// Converts 10 dp to pixels (density 3.0 gives 30 px) to nudge only the first button:
			// up in landscape, left in portrait.
			visina = (int) Math.round(metrics.density * -10.0);
		}
		else
		{
			sirina = (int) Math.round(metrics.density * -10.0);
		}

		add6Action(aboutListener, layout, isHorisontal, sirina, visina, R.drawable.dr_about, r, 360 / (double) 20, 0, width, height, size, size);
		add6Action(whatNewListener, layout, isHorisontal, 0, 0, R.drawable.dr_new, r, 360 / (double) 20, 1, width, height, size, size);
		add6Action(accountListener, layout, isHorisontal, 0, 0, R.drawable.dr_account, r, 360 / (double) 20, 2, width, height, size, size);
		add6Action(settingsListener, layout, isHorisontal, 0, 0, R.drawable.dr_settings, r, 360 / (double) 20, 3, width, height, size, size);
		add6Action(examplesListener, layout, isHorisontal, 0, 0, R.drawable.dr_example, r, 360 / (double) 20, 4, width, height, size, size);
		visina = 0;
		sirina = 0;

		// The last button gets the opposite nudge: left in landscape, down in portrait.
		if (isHorisontal)
		{
			sirina = (int) Math.round(metrics.density * -10.0);
		}
		else
		{
			visina = (int) Math.round(metrics.density * 10.0);
		}

		add6Action(themeListener, layout, isHorisontal, sirina, visina, R.drawable.dr_themes, r, 360 / (double) 20, 5, width, height, size, size);

	}

	/**
	 * Puts one button so that its bottom-right corner (landscape) or top-right corner (portrait)
	 * lies on a circle of the given radius around the bottom-right or top-right screen corner, at
	 * angle ugao*redBr.
	 */
	private void add6Action(View.OnClickListener listener, AbsoluteLayout layout, boolean isHorisontal, int offsetx, int offsety, int resDrawable, double radius, double ugao, int redBr, int width, int height, int w, int h)
	{

		ImageView im = new ImageView(this);
		int x;
		int y;

		if (isHorisontal)
		{
			// Example on a 1920x1080 landscape screen with radius 777.6, size 216 and step 0: x =
			// 1920 - 0 - 216 = 1704, y = 1080 - 778 - 216 = 86.
			x = width - (int) Math.round(radius * Math.sin(Math.toRadians(ugao * redBr)));
			x = x - w;
			y = height - (int) Math.round(radius * Math.cos(Math.toRadians(ugao * redBr)));
			y = y - w;
		}
		else
		{
			x = width - (int) Math.round(radius * Math.cos(Math.toRadians(ugao * redBr)));
			x = x - w;
			y = (int) Math.round(radius * Math.sin(Math.toRadians(ugao * redBr)));
		}
		try
		{
			// An unloadable drawable is only logged; the button is still added and still
			// clickable.
			im.setImageResource(resDrawable);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		im.setClickable(true);
		im.setOnClickListener(listener);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x + offsetx, y + offsety);
		layout.addView(im, layoutParams);
		imageView.add(im);
	}

	/**
	 * Mirror of add6Action for the small circle's arc: the button's top-left corner (landscape) or
	 * bottom-left corner (portrait) lies on a circle around the top-left or bottom-left screen
	 * corner.
	 */
	private void add4Action(View.OnClickListener listener, AbsoluteLayout layout, boolean isHorisontal, int offsetx, int offsety, int resDrawable, double radius, double ugao, int redBr, int height, int w, int h)
	{
		int x;
		int y;

		if (isHorisontal)
		{
			x = (int) Math.round(radius * Math.cos(Math.toRadians(ugao * redBr)));
			y = (int) Math.round(radius * Math.sin(Math.toRadians(ugao * redBr)));
		}
		else
		{
			// In portrait, subtracting w keeps the button's bottom edge on the arc measured up
			// from the bottom of the screen.
			x = (int) Math.round(radius * Math.sin(Math.toRadians(ugao * redBr)));
			y = height - w - (int) Math.round(radius * Math.cos(Math.toRadians(ugao * redBr)));
		}

		ImageView im = new ImageView(this);
		try
		{
			im.setImageResource(resDrawable);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		im.setClickable(true);
		im.setOnClickListener(listener);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(w, h, x + offsetx, y + offsety);
		layout.addView(im, layoutParams);
		imageView.add(im);
	}

	/**
	 * Places five buttons about 21.95 degrees apart (360/16.4), from 0 to about 87.8 degrees,
	 * outside the small circle's rim.
	 */
	private void set4Buttons(AbsoluteLayout layout, boolean isHorisontal, int width, int height)
	{
		int size;
		double r;
		if (isHorisontal)
		{
			size = (int) Math.round(height * RATIO_BUTTON);
			int unit = width / 11;
			// Example for width 1920: unit = 174, so r = 480 + 174 + 21 = 675, just beyond the
			// small circle's radius of 480 around its own centre.
			r = (width / 4) + unit + unit / 8;
		}
		else
		{
			size = (int) Math.round(width * RATIO_BUTTON);
			int unit = height / 11;
			r = (height / 4) + unit + unit / 8;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The three middle buttons are shifted right by 6 dp; the first and last are not.
		int offsetx = (int) Math.round(metrics.density * 6.0);

		add4Action(newProjectListener, layout, isHorisontal, 0, 0, R.drawable.dr_new_project, r, 360 / (double) 16.4, 0, height, size, size);
		add4Action(newChipListener, layout, isHorisontal, offsetx, 0, R.drawable.dr_new_chip, r, 360 / (double) 16.4, 1, height, size, size);
		add4Action(myProjectsListener, layout, isHorisontal, offsetx, 0, R.drawable.dr_my_projects, r, 360 / (double) 16.4, 2, height, size, size);
		add4Action(onlineProjectsListener, layout, isHorisontal, offsetx, 0, R.drawable.dr_online, r, 360 / (double) 16.4, 3, height, size, size);
		add4Action(backToWorkspaceListener, layout, isHorisontal, 0, 0, R.drawable.dr_back, r, 360 / (double) 16.4, 4, height, size, size);
	}

	/**
	 * Stretches the orientation-specific metal image over the whole canvas; decoding as RGB_565
	 * halves its memory compared with ARGB_8888.
	 */
	private void setBackground(Canvas canvas, boolean isHorisontal, int width, int height)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		if (isHorisontal)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.metal_h, options);
		}
		else
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.metal_v, options);
		}

		double sizeMb = (bitmap.getRowBytes() * bitmap.getHeight()) / 1024000d;
		Log.d("", "VELICINA  Background=" + (sizeMb));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
		bitmap.recycle();
	}
}
