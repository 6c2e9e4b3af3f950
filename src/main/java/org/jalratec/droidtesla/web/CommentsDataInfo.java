/*
 * Holds one comment on a shared project (text, author, rating, date string and numeric ID) in a
 * form that can travel inside Intents as a Parcelable. getProjectData turns a list of
 * RemoteComment objects into these, and writeToParcel plus the Parcel constructor carry them
 * between components. Identity rests on commentID alone: equals, hashCode and compareTo ignore
 * every other field, so two objects with the same ID but different text count as the same comment.
 */
package org.jalratec.droidtesla.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jalratec.droidtesla.remote.RemoteComment;

public class CommentsDataInfo implements Parcelable, Comparable<CommentsDataInfo> {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order string, string, int, string, long must match the reads in the Parcel
        // constructor exactly; reordering or adding a field on one side only makes every later
        // field read garbage.
        dest.writeString(comment);
        dest.writeString(user);
        dest.writeInt(rating);
        dest.writeString(commentDate);
        dest.writeLong(commentID);
    }

    public CommentsDataInfo() {

    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects, for example when FragmentDetails
     * calls getParcelableArrayListExtra on the comments extra.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CommentsDataInfo createFromParcel(Parcel in) {
            return new CommentsDataInfo(in);
        }

        public CommentsDataInfo[] newArray(int size) {
            return new CommentsDataInfo[size];
        }


    };

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    CommentsDataInfo(Parcel in) {
        comment = in.readString();
        user = in.readString();
        rating = in.readInt();
        commentDate = in.readString();
        commentID = in.readLong();
    }

    /**
     * The fields start as empty strings and zero, so an object from the no-argument constructor
     * has no null fields until a setter passes one in.
     */
    private String comment = "";

    private String user = "";

    private int rating = 0;

    private String commentDate = "";

    private long commentID = 0L;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    /**
     * Only the ID is compared, so an edited copy of a comment still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CommentsDataInfo) {
            return this.commentID == ((CommentsDataInfo) o).commentID;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into 32 bits the same way Long.hashCode does, so it stays consistent
        // with equals; for example ID 5 gives 5.
        return (int) (commentID ^ (commentID >>> 32));
    }

    /**
     * Copies each field from every element into a new object and keeps the input order; an empty
     * list gives an empty ArrayList, and any element that is not a RemoteComment throws
     * ClassCastException at the cast.
     */
    public static ArrayList getProjectData(List comments) {

        ArrayList temp = new ArrayList();
        for (int i = 0; i < comments.size(); i++) {
            CommentsDataInfo commentsDataInfo = new CommentsDataInfo();
            RemoteComment remoteComment = (RemoteComment) comments.get(i);
            commentsDataInfo.setUser(remoteComment.getUser());
            commentsDataInfo.setComment(remoteComment.getComment());
            commentsDataInfo.setCommentDate(remoteComment.getCommentDate());
            commentsDataInfo.setRating(remoteComment.getRating());
            commentsDataInfo.setCommentID(remoteComment.getCommentID());
            temp.add(commentsDataInfo);
        }
        return temp;

    }

    // Equal IDs compare as 0; otherwise the comment with the lower ID comes first.
    @Override
    public int compareTo(CommentsDataInfo another) {

        if (another.commentID <= this.commentID && another.commentID >= this.commentID) {
            return 0;
        } else {
            return this.commentID < another.commentID ? -1 : 1;
        }

    }

    public long getCommentID() {
        return commentID;
    }

    public void setCommentID(long commentID) {
        this.commentID = commentID;
    }
}
