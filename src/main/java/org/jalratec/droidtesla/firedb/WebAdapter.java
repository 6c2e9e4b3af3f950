/*
 * Shows Firebase project records as a paged RecyclerView list of thumbnails, filtered by a
 * Category. Each load() call asks Firestore for at most four more documents, using the date of the
 * last held project as a cursor, and appends them to the shared projects list before refreshing
 * the views. Each row shows the project id over a thumbnail that Glide fetches from Firebase
 * Storage. A tap passes the project at that position to the registered listener.
 */
package org.jalratec.droidtesla.firedb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.firedb.model.Category;
import org.jalratec.droidtesla.firedb.model.Project;
import org.jalratec.droidtesla.util.Util;

public class WebAdapter extends RecyclerView.Adapter<WebAdapter.ViewHolder> {

    /**
     * Grows only through whole pages appended in load(), so it keeps query order and its last
     * element is the paging cursor. It shrinks only through delete().
     */
    private List<Project> projects = new ArrayList<>();
    private LayoutInflater mInflater;
    private ProjectSelectedListener listener;


    // data is passed into the constructor
    private Context context;
    /**
     * Set into every row first, so a row shows it until, or unless, Glide finishes loading the
     * storage image.
     */
    private Bitmap logo;
    /**
     * Decides both the Firestore filter and the sort direction in load().
     */
    private Category category;

    /**
     * May stay null, in which case clicks are ignored.
     */
    public void setListener(ProjectSelectedListener listener) {
        this.listener = listener;
    }


    public WebAdapter(Context context, Bitmap logo, Category category) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.logo = logo;
        this.category = category;

    }

    /**
     * Removes by equals(), so a project that is not held leaves the list unchanged. Refreshes
     * everything because the removed position is not tracked.
     */
    public void delete(Project project) {
        projects.remove(project);
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.cell_renderer, parent, false);
        return new WebAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Project project = projects.get(position);

        holder.title.setText(project.id);
        holder.snapshot.setImageBitmap(logo);

        // The thumbnail path is <user_key>/<id>.png in the default storage bucket, so both fields
        // must be non-null.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(project.user_key).child(project.id + ".png");

        Glide
                .with(context)
                .load(storageReference)
                .into(holder.snapshot);


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return projects.size();
    }

    public void load() {

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        // Cursor for startAfter: the date of the last held project, or a start value when nothing
        // is loaded yet.
        long last_time_date = 0;

        if (!projects.isEmpty()) {
            last_time_date = projects.get(projects.size() - 1).date;
        } else {
            // With an empty LATEST list the cursor is now, so the descending query starts at the
            // newest projects older than this moment. Other categories start at 0 and climb.
            // Example: after a LATEST page with dates 900, 800, 700, 600, the next call asks for
            // dates below 600.
            if (projects.isEmpty() && category == Category.LATEST)
                last_time_date = System.currentTimeMillis();
        }

        Query.Direction findDir = Query.Direction.ASCENDING;
        if (category == Category.LATEST)
            findDir = Query.Direction.DESCENDING;


        Query query = firestore.collection(Util.Projects);


        switch (category) {
            case LATEST:
                query = query.whereEqualTo("is_public", true);
                break;
            case DIGITAL:
                query = query.whereEqualTo("is_public", true);
                query = query.whereEqualTo("circuit_type", "DIGITAL");
                break;
            case ANALOG:
                query = query.whereEqualTo("is_public", true);
                query = query.whereEqualTo("circuit_type", "ANALOG");
                break;
            case MIX:
                query = query.whereEqualTo("is_public", true);
                query = query.whereEqualTo("circuit_type", "MIX");
                break;
            case MY_CIRCUITS:
                // Needs a signed-in user. This filter returns the user's own projects whether
                // public or not.
                query = query.whereEqualTo("user_key", FirebaseAuth.getInstance().getCurrentUser().getUid());
                break;
            case SUBCIRCUITS:
                query = query.whereEqualTo("is_public", true);
                query = query.whereEqualTo("circuit_type", "SUBCIRCUITS");
                break;

        }


        // orderBy must come before startAfter, because the cursor value is matched against the
        // date ordering.
        query.orderBy("date", findDir)
                .limit(4)
                .startAfter(last_time_date)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // document_id is copied in because the document id is not one of the
                            // stored fields that toObject maps.
                            for (DocumentSnapshot document : task.getResult()) {
                                Project project = document.toObject(Project.class);
                                project.document_id = document.getId();
                                projects.add(project);
                            }
                            // Runs even for an empty page; past the end of the data nothing is
                            // added.
                            notifyDataSetChanged();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only logged. The list stays as it was, so a later load() retries from
                        // the same cursor.
                        e.printStackTrace();
                    }
                });

    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView snapshot;

        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshot = itemView.findViewById(R.id.snapshot);
            title = itemView.findViewById(R.id.title);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION during layout changes or after removal, and the guard
            // keeps projects.get from using that invalid index.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(projects.get(getAdapterPosition()));
            }
        }
    }

    // allows clicks events to be caught
    interface ProjectSelectedListener {
        void onItemClick(Project item);
    }
}
