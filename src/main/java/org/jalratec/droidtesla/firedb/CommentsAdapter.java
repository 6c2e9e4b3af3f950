/*
 * Shows one project's comments as list rows and loads them from Firestore a page at a time.
 * loadComments queries the project's Comments subcollection ordered by date, starting after the
 * last comment already held. The callback adds each returned document to the shared comments list
 * and calls notifyDataSetChanged, so getCount and getView then show the new rows. Calls that come
 * while a query is still pending are dropped.
 */
package org.jalratec.droidtesla.firedb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.firedb.model.Comment;
import org.jalratec.droidtesla.firedb.model.Project;

public class CommentsAdapter extends BaseAdapter
{

    /**
     * Grows only at its end, through loadComments, and is never cleared, so row positions stay
     * stable and the last entry is always the newest loaded comment.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private Project mProject;
    private Context mContext;
    /**
     * The doubled single quote prints a literal apostrophe before the two-digit year.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, ''yy");
    /**
     * The query started most recently, kept so that loadComments can tell whether a page request
     * is still pending.
     */
    Task<QuerySnapshot> task = null;

    public CommentsAdapter(final Context context, final Project project)
    {
        mContext = context;
        mProject = project;
    }

    @Override
    public int getCount()
    {
        return comments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        RelativeLayout v = null;
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (view == null)
        {
            holder = new ViewHolder();
            v = (RelativeLayout) (LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false));
            holder.rating = (RatingBar) v.findViewById(R.id.rating_comments);
            holder.name = (TextView) v.findViewById(R.id.txt_comment_name);
            holder.date = (TextView) v.findViewById(R.id.txt_comment_date);
            holder.comment = (TextView) v.findViewById(R.id.txt_comment_body);
            v.setTag(holder);
        }
        else
        {
            v = (RelativeLayout) view;
            holder = (ViewHolder) view.getTag();

        }
        // Every field is rewritten for each position, so a recycled row shows nothing left over
        // from the comment it showed before.
        Comment comm = comments.get(position);
        holder.rating.setRating(comm.rating);
        holder.comment.setText(comm.comment);
        holder.date.setText(simpleDateFormat.format(new Date(comm.date)));
        holder.name.setText(comm.userName);
        return v;
    }

    public void loadComments()
    {

        // Repeated taps while a page is loading would otherwise fetch the same page twice and add
        // duplicate rows.
        if (task != null && task.isComplete() == false)
        {
            return;
        }

        // Next page starts after the date of the last loaded comment
        long date = 0;
        // With 20 comments loaded, date is the date of the 20th, and the query below returns up to
        // 20 comments with later dates. With none loaded it stays 0, so the first page starts from
        // the earliest dates.
        if (!comments.isEmpty())
        {
            date = comments.get(comments.size() - 1).date;
        }

        // The returned Task is kept in the task field. The guard above reads it on the next call.
        task = FirebaseFirestore.getInstance()
                .collection("Projects").document(mProject.document_id)
                .collection("Comments").orderBy("date").startAfter(date).limit(20)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
                {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task)
                    {
                        if (task.isSuccessful())
                        {

                            // Each document's id is copied into document_id, because toObject
                            // fills only the stored fields. The list is appended in query order,
                            // which keeps the date ordering that the next page relies on.
                            for (DocumentSnapshot document : task.getResult())
                            {
                                Comment comment = document.toObject(Comment.class);
                                comment.document_id = document.getId();
                                comments.add(comment);
                            }
                            notifyDataSetChanged();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        Toast.makeText(mContext, R.string.failed_connect_to_server, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Holds the four views of one comment_item row, found once and reused through the row's tag.
     */
    static class ViewHolder
    {
        public RatingBar rating;
        public TextView name;
        public TextView date;
        public TextView comment;
    }

    /**
     * With a single view type, every recycled view is a comment_item RelativeLayout, and the cast
     * in getView depends on that.
     */
    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

}
