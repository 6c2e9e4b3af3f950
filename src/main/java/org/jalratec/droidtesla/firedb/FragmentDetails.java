/*
 * Shows the details of one shared project: a list header with its image, text, date, rating and
 * download counts and author, list rows of comments from CommentsAdapter, and a footer that loads
 * more comments. The download, comment and delete buttons each start a Worker AsyncTask that calls
 * RESTfulServices off the main thread and reports back through toasts or dialogs. The fragment is
 * retained across configuration changes, so mTask survives. onPause detaches the task and closes
 * its progress dialog, and onResume reattaches it and shows the dialog again while the task runs.
 * Commenting takes two steps: a retrieval task fetches the user's existing comment, then comment()
 * opens the rating dialog that uploads it.
 */
package org.jalratec.droidtesla.firedb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalratec.droidtesla.ActivityWeb;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.firedb.model.Category;
import org.jalratec.droidtesla.firedb.model.Comment;
import org.jalratec.droidtesla.firedb.model.Project;
import org.jalratec.droidtesla.firedb.model.User;
import org.jalratec.droidtesla.util.Util;

public class FragmentDetails extends Fragment
{
    /**
     * Read from the arguments in onCreateView, so it is null until the view has been created once.
     */
    private Project proj;
    private Category category;

    /**
     * The most recently started task. Starting another replaces it, and the lifecycle callbacks
     * then track only the new one.
     */
    private Worker mTask;

    /**
     * Weak, so the retained fragment does not keep the footer's progress bar alive after its view
     * is gone. onDestroyView resets it.
     */
    private WeakReference<ProgressBar> progressBarRef = new WeakReference<ProgressBar>(null);

    private boolean multiPane = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps this instance, and with it mTask and multiPane, when the activity is recreated, so
        // a running Worker can reattach in onResume.
        setRetainInstance(true);

    }

    public boolean isMultiPane()
    {
        return multiPane;
    }

    public void setMultiPane(boolean multiPaneProject)
    {
        this.multiPane = multiPaneProject;
    }

    public Project getShownProject()
    {
        return proj;
    }

    /**
     * The project and the category name travel in the arguments, while multiPane is held only in
     * the field. category must be non-null because name() is called on it.
     */
    public static FragmentDetails newInstance(Project project, boolean multiPaneProject, Category category)
    {
        FragmentDetails fragment = new FragmentDetails();

        Bundle args = new Bundle();
        args.putParcelable("project_info", project);
        args.putString("download_category", category.name());
        fragment.setArguments(args);
        fragment.setMultiPane(multiPaneProject);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container the fragment has no place in the layout, so it creates no view.
        if (container == null)
        {
            return null;
        }

        category = Category.valueOf(getArguments().getString("download_category"));
        proj = getArguments().getParcelable("project_info");
        View view = inflater.inflate(R.layout.web_view, container, false);
        ListView comments = view.findViewById(R.id.comments);
        // The header and footer are added before setAdapter at the end of this method, because
        // older ListView versions accept headers and footers only before an adapter is set.
        View headerView = inflater.inflate(R.layout.web_view_header, comments, false);
        comments.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.progress_download_comments, comments, false);
        comments.addFooterView(footerView);
        // In the two-pane layout the details pane is given a fixed share of the screen width. For
        // example, 1080 pixels / 2.5 gives a width of 432 pixels. The cast requires the container
        // to sit in a RelativeLayout.
        if (multiPane)
        {
            DisplayMetrics display = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParam.width = (int) (display.widthPixels / 2.5);
            container.setLayoutParams(layoutParam);
        }

        // Makes visible the single sub-layout that matches the category the project was opened
        // from. Categories with no case here leave all of them hidden.
        switch (category)
        {
            case LATEST:
            {

                View lay = view.findViewById(R.id.sub_latest);
                lay.setVisibility(View.VISIBLE);
            }
            break;
            case MY_CIRCUITS:
            {
                View lay = view.findViewById(R.id.sub_my_circuits);
                lay.setVisibility(View.VISIBLE);
            }
            break;

            case ANALOG:
            {
                View lay = view.findViewById(R.id.sub_analog);
                lay.setVisibility(View.VISIBLE);
            }
            break;

            case DIGITAL:
            {
                View lay = view.findViewById(R.id.sub_digital);
                lay.setVisibility(View.VISIBLE);
            }
            break;

            case MIX:
            {
                View lay = view.findViewById(R.id.sub_mix);
                lay.setVisibility(View.VISIBLE);
            }
            break;

            case SUBCIRCUITS:
            {
                View lay = view.findViewById(R.id.sub_subcircuits);
                lay.setVisibility(View.VISIBLE);
            }
            break;
        }

        ImageView projectImage = (ImageView) headerView.findViewById(R.id.image_project);

        // The image is stored under the owner's key as a file named after the project id with a
        // .png extension.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(proj.user_key)
                .child(proj.id+".png");

        Glide.with(getContext()).load(storageRef).into(projectImage);

        TextView projTitle = (TextView) headerView.findViewById(R.id.title_project);
        if (proj.title != null)
        {
            projTitle.setText(proj.title.trim());
        }
        else
        {
            projTitle.setText("");
        }

        TextView description = (TextView) headerView.findViewById(R.id.description_project);
        if (proj.description != null)
        {
            description.setText(proj.description.trim());
        }
        else
        {
            description.setText("");
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, ''yyyy");
        TextView date = (TextView) headerView.findViewById(R.id.date_projcet);
        date.setText(simpleDateFormat.format(new Date(proj.date)));

        TextView ratings = (TextView) headerView.findViewById(R.id.ratings_projects);
        // Zero ratings is handled separately so that no average is computed from a zero count.
        if (proj.ratings == 0)
        {
            ratings.setText("0" + " ratings ");
        }
        else
        {
            // "%1.1f" rounds to one decimal, so 2 ratings averaging 4.5 show as "2 ratings (4.5
            // average)".
            double avg = proj.rating_sum / proj.ratings;
            ratings.setText(proj.ratings + " ratings (" + String.format("%1.1f", avg) + " average)");
        }

        TextView downloads = (TextView) headerView.findViewById(R.id.downloads_projects);
        downloads.setText(proj.downloads + " downloads");

        CommentsAdapter adapter = new CommentsAdapter(getActivity(),proj);
        ProgressBar progressBar = footerView.findViewById(R.id.download_comments_progress);
        // The footer and its text both trigger the next page. CommentsAdapter ignores a tap while
        // a page is still loading.
        footerView.findViewById(R.id.download_comments).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.loadComments();
            }
        });

        View txt = footerView.findViewById(R.id.download_comments_text);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                adapter.loadComments();
            }
        });

        headerView.findViewById(R.id.button_download_project).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Projects saved by a newer app version can't be opened here
                if (!Util.instance().VERSION.equals(proj.tesla_version))
                {
                    // Reached only when the version strings differ. Both are parsed as decimal
                    // numbers, so for example an app at "1.2" refuses a project saved with "1.3",
                    // but opens one saved with "1.1".
                    double appVersion = new Double(Util.instance().VERSION);
                    double projVersion = new Double(proj.tesla_version);
                    if (appVersion < projVersion)
                    {
                        Toast.makeText(getActivity(), R.string.update_app, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Every task start follows the same order: create it, attach this fragment, then
                // show its dialog, because setProgresBar needs the fragment to build the dialog.
                mTask = new Worker(TaskType.DOWNLOAD_PROJECT, proj);
                mTask.setFragmentDetails(FragmentDetails.this);
                mTask.setProgresBar();
                mTask.execute();
            }
        });

        ImageButton deleteProjectButton = (ImageButton) headerView.findViewById(R.id.button_delete_project);
        deleteProjectButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                deleteProject(proj.document_id);
            }
        });

        // The Users document is keyed by proj.user_key. Its username fills the author field, and
        // its id is compared with the signed-in user below.
        FirebaseFirestore.getInstance().collection("Users")
                .document(proj.user_key).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
                {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task)
                    {
                        if (task.isSuccessful())
                        {
                            TextView author = (TextView) headerView.findViewById(R.id.author_projects);

                            DocumentSnapshot doc = task.getResult();

                            author.setText(doc.toObject(User.class).getUsername());

                            // A signed-in user is needed at this point, because getUid is called
                            // on the current user.
                            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

                            // Only the project's owner may delete it
                            if (uid.equals(doc.getId()))
                            {
                                // The delete button stays in its layout state for everyone else.
                                deleteProjectButton.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });

        headerView.findViewById(R.id.button_comment_project).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The first step of commenting: it fetches this user's earlier comment for the
                // project, and its onPostExecute opens the dialog through comment().
                mTask = new Worker(TaskType.RETRIVE_COMMENT, proj);
                mTask.setFragmentDetails(FragmentDetails.this);
                mTask.setProgresBar();
                mTask.execute(proj.document_id);
            }
        });

        progressBarRef = new WeakReference<ProgressBar>(progressBar);

        comments.setAdapter(adapter);
        
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the view's progress bar while the retained fragment outlives its view.
        progressBarRef = new WeakReference<ProgressBar>(null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // The task may have finished while the fragment was paused. In that case setProgresBar
        // shows nothing, because inProgress is already false.
        if (mTask != null)
        {
            mTask.setFragmentDetails(FragmentDetails.this);
            mTask.setProgresBar();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mTask != null)
        {
            // Detaches first, so a task that finishes while paused finds no fragment and touches
            // no UI.
            mTask.setFragmentDetails(null);
            mTask.cancelProgresBar();
        }
    }

    /**
     * old must be non-null. An empty or null document_id means the user has no earlier comment, so
     * a new one is created with a default rating of 5.
     */
    private void comment(final Comment old)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View lay = inflater.inflate(R.layout.rating, null);

        final RatingBar ratingBar = (RatingBar) lay.findViewById(R.id.rating);
        final EditText comment = (EditText) lay.findViewById(R.id.comment);

        // An existing comment of this user is edited instead of adding a new one
        if (!TextUtils.isEmpty(old.document_id))
        {
            ratingBar.setRating(old.rating);
            comment.setText(old.comment);
        }
        else
        {
            ratingBar.setRating(5);
        }

        builder.setMessage(R.string.rate_it).setCancelable(false).setNegativeButton(R.string.label_cancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, @SuppressWarnings("unused")
                    int id)
                    {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused")
            int id)
            {

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                mTask = new Worker(TaskType.UPLOAD_COMMENT, proj);
                mTask.setFragmentDetails(FragmentDetails.this);
                mTask.setProgresBar();
                // The argument order is fixed by Worker.doInBackground: 0 text, 1 rating as a
                // string such as "4.5", 2 project document id, 3 user id, 4 display name, 5
                // earlier comment's document id, which is passed on so the upload can target it.
                mTask.execute(comment.getText().toString(), "" + ratingBar.getRating(), proj.document_id, user.getUid(),
                        user.getDisplayName(), old.document_id);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        // The rating layout is set on the created dialog, below the message and above the buttons.
        alertDialog.setView(lay);
        alertDialog.show();
    }

    /**
     * Asks for confirmation before deleting. Only OK starts the DELETE_PROJECT task, and Cancel
     * just closes the dialog.
     */
    private void deleteProject(final String projectID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.deleting_project_confirm).setCancelable(false).setNegativeButton(
                R.string.label_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused")
            int id)
            {
                dialog.cancel();
            }
        }).setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, @SuppressWarnings("unused")
            int id)
            {
                mTask = new Worker(TaskType.DELETE_PROJECT, proj);
                mTask.setFragmentDetails(FragmentDetails.this);
                mTask.setProgresBar();
                mTask.execute(projectID);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Picks which RESTfulServices call doInBackground makes and how onPostExecute reports the
     * result.
     */
    private enum TaskType
    {
        UPLOAD_COMMENT,
        RETRIVE_COMMENT,
        DOWNLOAD_PROJECT,
        DELETE_PROJECT
    }

    /**
     * Progress values are status messages shown in a spinner dialog. The fragment is held weakly
     * and can be swapped or cleared from the main thread while the call runs, so each access goes
     * through SYNC.
     */
    private static class Worker extends AsyncTask<String, String, RESTfulServices.RESTfulResponse>
    {
        private TaskType type;
        private Project project;
        private ProgressDialog progressDialog;
        /**
         * The last progress message, kept so a dialog rebuilt in setProgresBar after a pause shows
         * the same text.
         */
        private String message = "";

        private WeakReference<FragmentDetails> handle = new WeakReference<FragmentDetails>(null);

        /**
         * Starts true and turns false only in onPostExecute. setProgresBar checks it so that no
         * dialog opens for a finished task.
         */
        private boolean inProgress = true;
        private final Object SYNC = new Object();

        public Worker(TaskType type, Project project)
        {
            this.type = type;
            this.project = project;
        }

        @Override
        protected RESTfulServices.RESTfulResponse doInBackground(String... params)
        {
            // Each branch publishes its status text first, so the dialog shows what is happening
            // before the blocking call starts.
            switch (type)
            {
                case UPLOAD_COMMENT:
                {
                    publishProgress(new String[]{TApp.getTApp().getString(R.string.uploading_comm)});
                    // Float.parseFloat turns back the rating that comment() passed as a string,
                    // for example "4.5" becomes 4.5f.
                    Comment uploadComment = new Comment(params[3], params[4], params[0], Float.parseFloat(params[1]),
                            System.currentTimeMillis());
                    uploadComment.document_id = params[5];
                    return RESTfulServices.uploadComment(params[2], uploadComment);
                }
                case RETRIVE_COMMENT:
                {

                    publishProgress(new String[]{TApp.getTApp().getString(R.string.connecting_to_server)});

                    return RESTfulServices.getComment(params[0]);
                }
                case DOWNLOAD_PROJECT:
                {

                    publishProgress(new String[]{TApp.getTApp().getString(R.string.downloading_project)});
                    return RESTfulServices.getProject(project);
                }

                case DELETE_PROJECT:
                {
                    publishProgress(new String[]{TApp.getTApp().getString(R.string.deleting_project)});
                    return RESTfulServices.deleteProject(project);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // A progress update can come while the task is detached and no dialog exists. The
            // message is stored only when there is a dialog to show it.
            if (progressDialog != null && values != null && values[0] != null)
            {
                message = values[0];
                progressDialog.setMessage(message);
            }
        }

        @Override
        protected void onPostExecute(RESTfulServices.RESTfulResponse result)
        {
            synchronized (SYNC)
            {
                // Set inside the lock, so a setProgresBar call running at the same time either
                // sees the task as finished or has its dialog closed just below.
                inProgress = false;
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                final FragmentDetails fragment = handle.get();
                // A result that arrives while the fragment is paused or gone is dropped without
                // any message, and so is a null result.
                if (fragment == null || result == null)
                {
                    return;
                }

                switch (type)
                {

                    case DOWNLOAD_PROJECT:
                    {
                        // The service reports failure with the status string "FAILD". Any other
                        // status is treated as success.
                        if ("FAILD".equals(result.status))
                        {
                            Toast.makeText(fragment.getActivity(), R.string.project_download_faild, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The text from result.data is appended directly after the name of the
                            // projects folder.
                            Toast.makeText(fragment.getActivity(), "The project is saved in the " + TApp.getTApp().getString(R.string.my_projects) + result.data.toString(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    case UPLOAD_COMMENT:
                    {

                        if ("FAILD".equals(result.status))
                        {
                            Toast.makeText(fragment.getActivity(), R.string.comment_uploading_failed, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(fragment.getActivity(), R.string.comment_added, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    case RETRIVE_COMMENT:
                    {

                        if ("FAILD".equals(result.status))
                        {
                            Toast.makeText(fragment.getActivity(), R.string.failed_connect_to_server, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Comment oldComm = (Comment) result.data;
                            fragment.comment(oldComm);
                        }
                    }
                    break;

                    case DELETE_PROJECT:
                    {

                        if ("FAILD".equals(result.status))
                        {
                            Toast.makeText(fragment.getActivity(), R.string.failed_to_delete_project, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Posts the deleted project on the application's event bus, then
                            // closes either the details pane or the whole activity.
                            TApp.getTApp().getBus().post(project);

                            if (fragment.isMultiPane())
                            {
                                ((ActivityWeb) fragment.getActivity()).closeFragment();
                            }
                            else
                            {
                                fragment.getActivity().finish();
                            }
                            Toast.makeText(fragment.getActivity(), R.string.project_deleted, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
            }
        }

        public boolean isInProgress()
        {
            synchronized (SYNC)
            {
                return inProgress;
            }
        }

        /**
         * Closes the dialog without stopping the task. setProgresBar can rebuild it later because
         * inProgress is still true.
         */
        public void cancelProgresBar()
        {
            synchronized (SYNC)
            {
                if (progressDialog != null)
                {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        }

        /**
         * Held weakly, so a task that outlives its fragment does not keep that fragment in memory.
         */
        private void setFragmentDetails(FragmentDetails fragmentDetails)
        {
            synchronized (SYNC)
            {
                if (fragmentDetails == null)
                {
                    handle = new WeakReference<FragmentDetails>(null);
                }
                else
                {
                    handle = new WeakReference<FragmentDetails>(fragmentDetails);
                }
            }
        }

        /**
         * Creates a new dialog on every call, showing the last stored message. It shows nothing if
         * the task has finished or no fragment is attached. The dialog cannot be cancelled, so it
         * stays up until the task ends or the fragment pauses.
         */
        public void setProgresBar()
        {
            synchronized (SYNC)
            {
                if (!inProgress)
                {
                    return;
                }

                FragmentDetails fragment = handle.get();

                if (fragment == null)
                {
                    return;
                }

                progressDialog = new ProgressDialog(fragment.getActivity());

                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
}
