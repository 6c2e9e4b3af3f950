/*
 * Holds a shared project's stored fields and carries it between Android components as a
 * Parcelable. The private Parcel constructor reads the values back in exactly the order
 * writeToParcel writes them, with document_id last since the public constructor does not take it;
 * equality and hashing use document_id alone.
 */
package org.jalratec.droidtesla.firedb.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A shared project as stored in Projects/{document_id}. The public fields are the stored fields;
 * id is the project's file name and its name in storage.
 */
public class Project implements Parcelable {
    public String document_id;
    public String circuit_type;
    public String user_key;
    public String id;
    public String title;
    public String description;
    /** New projects are public unless the user unticks it. */
    public boolean is_public = true;
    public long date;
    public long downloads;
    public long ratings;
    public double rating_sum;
    public String tesla_version;

    public Project() {
    }

    public Project(String circuit_type, String user_key, String id, String title, String description, boolean is_public,
                   long date, long downloads, long ratings, double rating_sum, String tesla_version) {
        this.circuit_type = circuit_type;
        this.user_key = user_key;
        this.id = id;
        this.title = title;
        this.description = description;
        this.is_public = is_public;
        this.date = date;
        this.downloads = downloads;
        this.ratings = ratings;
        this.rating_sum = rating_sum;
        this.tesla_version = tesla_version;
    }

    private Project(Parcel in) {
        // Arguments are evaluated left to right, so the reads follow writeToParcel's order;
        // is_public travels as an int and any non-zero value reads back as true.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0,
                in.readLong(), in.readLong(), in.readLong(), in.readDouble(), in.readString());
        // Read after the delegated constructor because it is written last and no constructor
        // parameter takes it.
        document_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(circuit_type);
        out.writeString(user_key);
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        // Written as 1 or 0 for the int read in the Parcel constructor.
        out.writeInt(is_public ? 1 : 0);
        out.writeLong(date);
        out.writeLong(downloads);
        out.writeLong(ratings);
        out.writeDouble(rating_sum);
        out.writeString(tesla_version);
        // Must stay last to match the read after this(...) in the Parcel constructor.
        out.writeString(document_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    /** The same document, also when one side is a parceled copy. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Project && Objects.equals(document_id, ((Project) o).document_id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: projects with the same document_id, including both null, hash
        // alike.
        return Objects.hashCode(document_id);
    }
}
