/*
 * Holds one user's comment and star rating on a shared project, with public fields and an empty
 * constructor so a stored document can be mapped onto it.
 */
package org.jalratec.droidtesla.firedb.model;

/**
 * A comment and rating, stored in Projects/{project}/Comments/{document_id}.
 */
public class Comment {
    public String document_id;
    public String user_key;
    public String userName;
    public String comment;
    public float rating;
    public long date;

    public Comment() {
    }

    public Comment(String user_key, String userName, String comment, float rating, long date) {
        this.user_key = user_key;
        this.userName = userName;
        this.comment = comment;
        this.rating = rating;
        this.date = date;
    }
}
