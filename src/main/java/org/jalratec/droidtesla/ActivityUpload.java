/*
 * Runs a full-screen form that uploads a project file with a title, description, type and
 * visibility flag. On first creation a background task fetches the file's earlier upload info and
 * prefills the form from it; pressing OK validates the two text fields and starts a second task
 * that uploads. Both tasks are nested Uploader instances that hold the activity only through a
 * weak reference and own a spinner progress dialog. On a configuration change the running task is
 * detached and its dialog dismissed, then reattached with a new dialog by the next instance.
 */
package org.jalratec.droidtesla;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.jalratec.droidtesla.firedb.ErrorInfo;
import org.jalratec.droidtesla.firedb.RESTfulServices;
import org.jalratec.droidtesla.firedb.RESTfulServices.RESTfulResponse;
import org.jalratec.droidtesla.firedb.model.Project;

public class ActivityUpload extends Activity {

	/**
	 * Keys shared by the launching intent's extras and the saved-state bundle.
	 */
	public static final String FILE_NAME = "file_name";
	public static final String FILE_PATH = "file_path";
	/**
	 * Picks which request doInBackground sends and how onPostExecute reads the result.
	 */
	private enum TaskType {
		RETRIEVE_DATA, UPLOAD_DATA
	}

	/**
	 * Stays empty until a successful retrieve copies the server's document id; it is sent as the
	 * fifth upload parameter.
	 */
	private String document_id = "";
	private Spinner spinner;
	private String fileName;
	private String filePath;
	private EditText shortDescription, descriptionk;
	private CheckBox check_box_project_visibility;
	/**
	 * Latest started task, which is also the object handed to the next instance across a
	 * configuration change.
	 */
	private Uploader mTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.upload);

		// Spinner
		spinner = ((Spinner) findViewById(R.id.spinner_type_circuit));
		ArrayAdapter<CharSequence> adapter = null;

		// The spinner lists subcircuit types unless TApp is in circuit mode; the retrieve result
		// picks a spinner value only in circuit mode, to match this list.
		if (!TApp.getTApp().isCircuit()) {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.subcircuits_type, R.layout.spinner_item);
		} else {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.circuit_type_array, R.layout.spinner_item);
		}
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this.fileName = extras.getString(FILE_NAME).trim();
			this.filePath = extras.getString(FILE_PATH);
			((TextView) findViewById(R.id.tv_project_id)).setText(this.fileName);
		}
		this.shortDescription = ((EditText) findViewById(R.id.tv_short_description));
		// The title starts as the file name; a non-blank title from the retrieve result replaces
		// it.
		this.shortDescription.setText(this.fileName);
		this.descriptionk = ((EditText) findViewById(R.id.et_description));

		this.check_box_project_visibility = (CheckBox) findViewById(R.id.check_box_project_visibility);
		this.check_box_project_visibility.setChecked(true);

		((Button) findViewById(R.id.button_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// inProgress is true from construction until onPostExecute, so OK is
						// ignored while the retrieve or an earlier upload is still running.
						if (mTask != null && mTask.isInProgress()) {
							return;
						}
						String shortDescriptionText = ActivityUpload.this.shortDescription
								.getText().toString().trim();
						String descriptionkText = ActivityUpload.this.descriptionk
								.getText().toString().trim();

						// Title is checked before description, and focus moves to the first empty
						// field.
						if (shortDescriptionText.length() < 1) {
							Toast.makeText(
									ActivityUpload.this,
									TApp.getTApp().getString(
											R.string.please_enter_title),
									Toast.LENGTH_LONG).show();
							ActivityUpload.this.shortDescription
									.requestFocus();
						} else if (descriptionkText.length() < 1) {
							Toast.makeText(
									ActivityUpload.this,
									TApp.getTApp().getString(
											R.string.please_enter_description),
									Toast.LENGTH_LONG).show();
							ActivityUpload.this.descriptionk.requestFocus();
						} else {
							// Each upload gets a new task because an AsyncTask can execute only
							// once.
							mTask = new Uploader(TaskType.UPLOAD_DATA);
							mTask.setActivityUpload(ActivityUpload.this);
							mTask.setProgresBar();
							// Parameter order is path, name, title, description, document id,
							// selected type, and visibility as "true" or "false"; it goes
							// unchanged to RESTfulServices.uploadData.
							mTask.execute(new String[] { 
									ActivityUpload.this.filePath,
									ActivityUpload.this.fileName,
									shortDescriptionText, descriptionkText,
									ActivityUpload.this.document_id,
									(String) ActivityUpload.this.spinner
											.getSelectedItem(),
									ActivityUpload.this.check_box_project_visibility
											.isChecked() + "" });
						}
					}// end method onClick
				});
		// After recreation the retained task is picked up instead, so the retrieve is not
		// repeated.
		if (savedInstanceState == null) {
			this.mTask = new Uploader(TaskType.RETRIEVE_DATA);
			this.mTask.setActivityUpload(this);
			this.mTask.setProgresBar();
			this.mTask.execute(new String[] { fileName });
		} else {
			restoreProgress(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(FILE_NAME, this.fileName);
		outState.putString(FILE_PATH, this.filePath);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.fileName = savedInstanceState.getString(FILE_NAME);
		this.filePath = savedInstanceState.getString(FILE_PATH);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The task keeps running, but it forgets the old activity and drops the dialog tied to its
		// window.
		if (this.mTask != null) {
			this.mTask.setActivityUpload(null);
			this.mTask.cancelProgresBar();
			return this.mTask;
		}
		return null;
	}

	private void restoreProgress(Bundle savedInstanceState) {
		// The value returned by onRetainNonConfigurationInstance of the previous instance, or null
		// when nothing was retained.
		Object object = getLastNonConfigurationInstance();
		if (object != null && object instanceof Uploader) {
			this.mTask = (Uploader) object;
			this.mTask.setActivityUpload(this);
			// A new dialog appears only if the task is still running, showing the last stored
			// message.
			this.mTask.setProgresBar();
		}
	}

	/**
	 * Lets the upload service post status text; Uploader passes itself to
	 * RESTfulServices.uploadData.
	 */
	public static interface ProgressMessage {
		public void setMessage(String message);
	}

	private static class Uploader extends
			AsyncTask<String, String, RESTfulResponse> implements
			ProgressMessage {
		private ProgressDialog progressDialog = null;
		/**
		 * Kept so a dialog recreated after rotation shows the latest status.
		 */
		private String message = "";
		private WeakReference<ActivityUpload> handle = new WeakReference<ActivityUpload>(
				null);
		private boolean inProgress = true;
		private final Object SYNC = new Object();
		private TaskType type;

		public Uploader(TaskType type) {
			this.type = type;
		}

		@Override
		public void setMessage(String message) {
			// publishProgress may be called from the worker thread; the text reaches
			// onProgressUpdate on the UI thread.
			publishProgress(message);
		}

		@Override
		protected RESTfulResponse doInBackground(String... params) {
			switch (this.type) {
			case RETRIEVE_DATA:
				return retriveData(params);
			case UPLOAD_DATA:
				return uploadData(params);
			default:
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Text published while no dialog exists is neither shown nor stored.
			if (progressDialog != null && values != null && values[0] != null) {
				this.message = values[0];
				progressDialog.setMessage(this.message);
			}
		}

		private RESTfulResponse retriveData(String... params) {
			publishProgress(TApp.getTApp().getString(R.string.retrieving_data));
			return RESTfulServices.uploadedProjectInfo(params[0]);
		}

		private RESTfulResponse uploadData(String... params) {
			// If no activity is attached when the upload starts, a "FAILD" response is returned
			// without calling the service.
			ActivityUpload activityUpload = handle.get();
			if (activityUpload == null) {
				RESTfulResponse response = new RESTfulResponse();
				response.status = "FAILD";
				return response;
			}
			return RESTfulServices.uploadData(this, params);
		}

		@Override
		protected void onPostExecute(RESTfulResponse result) {
			synchronized (SYNC) {
				// Cleared first, so a later setProgresBar shows no dialog for a finished task; if
				// no activity is attached, the result is dropped.
				this.inProgress = false;

				if (this.progressDialog != null) {
					this.progressDialog.cancel();
					this.progressDialog = null;
				}

				ActivityUpload activityUpload = handle.get();
				if (activityUpload == null) {
					return;
				}

				switch (this.type) {
				case RETRIEVE_DATA:
					// On a failed retrieve the server's ErrorInfo message is shown if present,
					// otherwise a generic connection error, and the form then closes.
					if ("FAILD".equals(result.status)) {
						if (result.data != null
								&& result.data instanceof ErrorInfo) {
							Toast.makeText(activityUpload,
									((ErrorInfo) result.data).getMessageError(),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									activityUpload,
									TApp.getTApp().getString(
											R.string.failed_connect_to_server),
									Toast.LENGTH_LONG).show();
						}
						activityUpload.finish();
					} else if ("OK".equals(result.status) && result.data != null) {
						Log.d("", "DATA=" + result.data);
						Project project = (Project) result.data;
						String value = project.title;

						if (value != null && value.trim().length() > 0) {
							activityUpload.shortDescription.setText(value);
						}
						value = project.description;
						if (value != null && value.trim().length() > 0) {
							activityUpload.descriptionk.setText(value);
						}
						activityUpload.document_id = project.document_id;
						if (TApp.getTApp().isCircuit()) {
							activityUpload.selectValue(
									activityUpload.spinner,
									project.circuit_type);
						}
						activityUpload.check_box_project_visibility
								.setChecked(project.is_public);
					}
					break;
				case UPLOAD_DATA:
					// Only "FAILD" counts as failure and keeps the form open for another try; any
					// other status reports success and closes.
					if ("FAILD".equals(result.status)) {
						Toast.makeText(
								activityUpload,
								TApp.getTApp().getString(
										R.string.project_notuploaded_successfully),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								activityUpload,
								TApp.getTApp().getString(
										R.string.project_uploaded_successfully),
								Toast.LENGTH_LONG).show();
						activityUpload.finish();
					}
					break;
				default:
					break;
				}
			}
		}

		public boolean isInProgress() {
			synchronized (SYNC) {
				return this.inProgress;
			}
		}

		public void cancelProgresBar() {
			synchronized (SYNC) {
				if (this.progressDialog != null) {
					this.progressDialog.cancel();
					this.progressDialog = null;
				}
			}
		}

		private void setActivityUpload(ActivityUpload activity) {
			synchronized (SYNC) {
				// Either branch leaves a reference; for null it is an empty one, so handle.get()
				// returns null.
				if (activity == null) {
					this.handle = new WeakReference<ActivityUpload>(null);
				} else {
					this.handle = new WeakReference<ActivityUpload>(activity);
				}
			}
		}

		public void setProgresBar() {
			synchronized (SYNC) {
				// No dialog is made for a finished or detached task; the dialog is not cancelable,
				// so back cannot dismiss it during a request.
				if (!this.inProgress) {
					return;
				}
				ActivityUpload activityUpload = handle.get();
				if (activityUpload == null) {
					return;
				}

				progressDialog = new ProgressDialog(activityUpload);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(this.message);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
	}// end class Uploader

	/**
	 * Scans the items in order and selects the first one equal to value; with no match the
	 * selection is unchanged. For example, with items "A","B" and value "B", index 1 is selected.
	 */
	private void selectValue(Spinner spinner, String value) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(value)) {
				spinner.setSelection(i);
				break;
			}
		}
	}
}
