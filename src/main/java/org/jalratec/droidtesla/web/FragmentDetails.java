/*
 * Shows the details of one shared project: a header with image, title, description, counters and
 * action buttons, a comments list, and a footer that fetches comments. newInstance stores the
 * project and download category in the arguments, and onCreateView reads them back and builds the
 * view. Button clicks either start a DownloadTask (download, delete, fetch or add comments) or
 * send an Intent to ProjectExploreService, whose results come back as broadcasts handled by the
 * receiver field. onResume and onPause register and unregister that receiver and reattach or
 * detach the current task, and the retained instance keeps the task across activity recreation.
 */
package org.jalratec.droidtesla.web;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.remote.RemoteComment;
import org.jalratec.droidtesla.util.AppUtils;

public class FragmentDetails extends Fragment {

    /**
     * Points to the footer progress bar of the current view; it is set in onCreateView and reset
     * in onDestroyView, and the receiver checks it for null so a broadcast never touches a bar
     * from a destroyed view.
     */
    WeakReference progressBarRef = new WeakReference(null);

    /**
     * Registered only between onResume and onPause; it branches on the "action" extra and ignores
     * broadcasts whose project_id is not this fragment's project.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {

            View v = getView();
            String action = intent.getStringExtra("action");
            String projectID = intent.getStringExtra("project_id");

            // Because the list has a header and a footer, getAdapter returns a
            // HeaderViewListAdapter wrapping the CommentsAdapter installed in onCreateView, so the
            // wrapped adapter must be unwrapped to add comments.
            HeaderViewListAdapter headerViewListAdapter
                    = (HeaderViewListAdapter) ((ListView) v.findViewById(R.id.comments)).getAdapter();

            if ("add_comments".equals(action)) {
                if (project.getProjectID().equals(projectID)) {
                    ArrayList comments = intent.getParcelableArrayListExtra("comments");
                    ((CommentsAdapter) headerViewListAdapter.getWrappedAdapter()).addComments(comments);
                }
            } else if ("comments_downloaded".equals(action)) {

                ProgressBar progressBar = (ProgressBar) progressBarRef.get();
                if (project.getProjectID().equals(projectID) && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * The most recently started task; each new action replaces it, and the lifecycle methods
     * attach or detach whichever task is held here.
     */
    DownloadTask downloadTask;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps downloadTask, project and compactLayout alive when the
        // activity is recreated, which is what lets onResume reattach a running task.
        setRetainInstance(true);
    }

    public final boolean getCompactLayout() {
        return
                this.compactLayout;
    }

    /**
     * A plain field, not part of the arguments Bundle, so it lasts as long as this instance does.
     */
    private void setCompactLayout(boolean tablet) {
        this.compactLayout = tablet;
    }

    DownloadCategory downloadCategory;

    public final ProjectData getProjectData() {
        return this.project;
    }

    ProjectData project;

    /**
     * The category is stored by name() so onCreateView can turn it back with valueOf; a null
     * category throws here.
     */
    public static FragmentDetails newInstance(ProjectData projectData, boolean tablet,
                                              DownloadCategory category) {

        FragmentDetails details = new FragmentDetails();
        Bundle args = new Bundle();
        args.putParcelable("project_info", projectData);
        args.putString("download_category", category.name());
        details.setArguments(args);
        details.setCompactLayout(tablet);
        return details;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // A null container means the fragment is not being placed in a layout, so no view is built
        // and null is returned.
        if (container != null) {
            downloadCategory = DownloadCategory.valueOf(getArguments().getString("download_category"));

            final ProjectData project = (ProjectData) getArguments().getParcelable("project_info");
            this.project = project;
            v = inflater.inflate(R.layout.web_view, container, false);
            ListView listView = (ListView) v.findViewById(R.id.comments);
            View header = inflater.inflate(R.layout.web_view_header, listView, false);
            // The header and footer are added before setAdapter further down, which older ListView
            // versions require.
            listView.addHeaderView(header);
            View footer = inflater.inflate(R.layout.progress_download_comments, listView, false);
            listView.addFooterView(footer);

            if (compactLayout) {
                // Side panel takes a fixed share of the screen width.
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The cast assumes the container sits in a RelativeLayout; any other layout params
                // type throws ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                // Example: a 1280-pixel-wide display gives 1280 / 2.5 = 512 pixels, and the cast
                // drops any fraction.
                params.width = (int) (metrics.widthPixels / 2.5);

                container.setLayoutParams(params);
                View sub = v.findViewById(R.id.sub_latest_nolink);
                sub.setVisibility(View.GONE);
            } else {
                // In the full layout only, reveals the subtitle view that matches the category; a
                // category with no case here leaves them all hidden.
                switch (downloadCategory) {
                    case ANALOG:
                        v.findViewById(R.id.sub_analog).setVisibility(View.VISIBLE);
                        break;
                    case DIGITAL:
                        v.findViewById(R.id.sub_digital).setVisibility(View.VISIBLE);
                        break;
                    case MIX:
                        v.findViewById(R.id.sub_mix).setVisibility(View.VISIBLE);
                        break;
                    case LATEST:
                        v.findViewById(R.id.sub_latest).setVisibility(View.VISIBLE);
                        break;
                    case MY_CIRCUITS:
                        v.findViewById(R.id.sub_my_circuits).setVisibility(View.VISIBLE);
                        break;
                    case SUBCIRCUITS:
                        v.findViewById(R.id.sub_subcircuits).setVisibility(View.VISIBLE);
                        break;
                }
            }

            ImageView imageProject = (ImageView) header.findViewById(R.id.image_project);
            String imageUrl = AppUtils.getProjectImageUrl(project.getProjectID(), project.getProjectVersion(), downloadCategory);
            imageProject.setImageURI(Uri.parse(imageUrl));
            TextView title = (TextView) header.findViewById(R.id.title_project);
            String temp = project.getProjectTitle();
            // A null title or description is shown as empty text; otherwise surrounding whitespace
            // is trimmed.
            if (temp != null) {
                title.setText(temp.trim());
            } else {
                title.setText("");
            }

            TextView description = (TextView) header.findViewById(R.id.description_project);
            temp = project.getProjectDescription();
            if (temp != null) {
                description.setText(temp.trim());
            } else {
                description.setText("");
            }

            TextView date = (TextView) header.findViewById(R.id.date_projcet);
            date.setText(project.getProjectDate());
            TextView ratingsCount = (TextView) header.findViewById(R.id.ratings_projects);
            // Example: 12 ratings with average 3.456 gives "12 ratings (3.5 average)";
            // String.format uses the default locale, so the decimal mark can be a comma.
            String ratingString = project.getRatings() + " ratings (" + String.format("%1.1f", project.getAverage()) + " average)";
            ratingsCount.setText(ratingString);

            TextView downloads = (TextView) header.findViewById(R.id.downloads_projects);
            String downloadString = project.getProjectDownloads() + " downloads";
            downloads.setText(downloadString);

            TextView authors = (TextView) header.findViewById(R.id.author_projects);
            String authorString = project.getProjectAuthor();
            authors.setText(authorString);
            final ProgressBar progressBar = (ProgressBar) footer.findViewById(R.id.download_comments_progress);

            final Button button = (Button) footer.findViewById(R.id.download_comments);

            // Asks ProjectExploreService for the comments and swaps the button for the progress
            // bar; comments arrive later as "add_comments" broadcasts, and "comments_downloaded"
            // for this project hides the bar.
            button.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Intent intent = new Intent(new Intent(TApp.getAppContext(), ProjectExploreService.class));
                    intent.putExtra("action", "download_comments");
                    intent.putExtra("project", project);
                    intent.putExtra("download_category", downloadCategory.name());
                    getActivity().startService(intent);
                    button.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                }
            });

            ImageButton ibDownload = (ImageButton) header.findViewById(R.id.button_download_project);
            ibDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Projects saved by a newer app version cannot be opened here.
                    if (!AppUtils.getAppInfo().appVersion.equals(project.getTeslaVersion())) {
                        // The versions are compared as numbers only when the strings differ: app
                        // "1.5" against project "1.6" shows the update toast and stops, while an
                        // app version that is newer continues. A non-numeric version string throws
                        // NumberFormatException.
                        if (new Double(AppUtils.getAppInfo().appVersion) < new Double(project.getTeslaVersion())) {
                            Toast.makeText(getActivity(), R.string.update_app, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Each click creates a fresh task, hands it this fragment and attaches it
                    // before execute, passing the project ID and type.
                    downloadTask = new DownloadTask(TaskType.DOWNLOAD_PROJECT);
                    downloadTask.setList(FragmentDetails.this);
                    downloadTask.attach();
                    downloadTask.execute(project.getProjectID(), project.getType());

                }
            });

            ImageButton ibDelete = (ImageButton) header.findViewById(R.id.button_delete_project);
            ibDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog(project.getProjectID());

                }
            });

            // Deleting is offered only for the MY_CIRCUITS category.
            if (!DownloadCategory.MY_CIRCUITS.equals(downloadCategory)) {
                ibDelete.setVisibility(View.GONE);
            }

            ImageButton ibComment = (ImageButton) header.findViewById(R.id.button_comment_project);

            ibComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a comments download task with only the project ID as its argument.
                    downloadTask = new DownloadTask(TaskType.DOWNLOAD_COMMENTS);
                    downloadTask.setList(FragmentDetails.this);
                    downloadTask.attach();
                    downloadTask.execute(project.getProjectID());
                }
            });

            // Stored for the receiver, which hides this bar when the download-finished broadcast
            // arrives.
            progressBarRef = new WeakReference(progressBar);
            // A new, empty adapter is made for each view; it is filled only through "add_comments"
            // broadcasts.
            CommentsAdapter commentsAdapter = new CommentsAdapter(getActivity());
            listView.setAdapter(commentsAdapter);

        }
        return v;

    }

    private boolean compactLayout = false;

    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bar of the destroyed view so the retained fragment does not hold on to it.
        this.progressBarRef = new WeakReference(null);
    }

    public void onResume() {
        super.onResume();
        // Listens for the details broadcast action; the registration is undone in onPause, so the
        // two calls must stay paired.
        getActivity().registerReceiver(this.receiver, new IntentFilter("org.jalratec.droidtesla.download.details"));
        if (downloadTask != null) {
            // Reconnects a task that kept running while the fragment was paused or the activity
            // was recreated.
            downloadTask.setList(FragmentDetails.this);
            downloadTask.attach();
        }
    }

    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        if (downloadTask != null) {
            // Clears the task's fragment and detaches it while paused; onResume reverses both
            // steps.
            downloadTask.setList(null);
            downloadTask.detach();
        }
    }

    /**
     * Prefills the rating and text from an earlier comment, or sets the rating to 1.0 when there
     * is none; OK starts an ADD_COMMENT task with the text, the rating as a string (4 stars gives
     * "4.0") and the project ID.
     */
    private void showRatingDialog(RemoteComment previousComment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.rating, null);

        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
        final EditText commentText = (EditText) view.findViewById(R.id.comment);

        if (previousComment != null) {
            ratingBar.setRating(previousComment.getRating());
            commentText.setText(previousComment.getComment());
        } else {
            ratingBar.setRating(1.0f);
        }
        builder
                .setMessage(R.string.rate_it)
                .setCancelable(false)
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        downloadTask = new DownloadTask(TaskType.ADD_COMMENT);
                        downloadTask.setList(FragmentDetails.this);
                        downloadTask.attach();
                        downloadTask.execute(commentText.getText().toString(), "" + ratingBar.getRating(), project.getProjectID());

                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        // The custom view holding the rating bar and text field is set on the dialog after create
        // and before show.
        alert.setView(view);
        alert.show();
    }

    /**
     * Asks for confirmation first; only OK starts the DELETE_PROJECT task with the remote project
     * ID, and Cancel just closes the dialog.
     */
    private void showDeleteDialog(final String remoteProjectId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage(R.string.deleting_project_confirm)
                .setCancelable(false)
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int id) {
                        downloadTask = new DownloadTask(TaskType.DELETE_PROJECT);
                        downloadTask.setList(FragmentDetails.this);
                        downloadTask.attach();
                        downloadTask.execute(remoteProjectId);
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

}
