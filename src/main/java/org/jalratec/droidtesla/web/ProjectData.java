/*
 * Holds the descriptive data of one shared project: identity, text fields, download count, ratings
 * and type. It is Parcelable so it can travel in intent extras, for example from FragmentWeb to
 * ActivityWebView. Instances come from a ProjectInfoMessage protobuf, either one already parsed or
 * one read from the per-project file chosen by ID, version and category. Two instances are equal
 * when their ID and version match, whatever their other fields hold.
 */
package org.jalratec.droidtesla.web;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.InvalidProtocolBufferException;

import org.jalratec.droidtesla.proto.ProjectInfoMessage;
import org.jalratec.droidtesla.util.AppUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ProjectData implements Parcelable {

	/**
	 * Raw Parcelable.Creator, as Android requires for Parcelable. createFromParcel hands off to
	 * the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return new ProjectData(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new ProjectData[size];
		}
	};

	/**
	 * Every field starts as an empty string rather than null, so equals and hashCode do not throw
	 * on a default instance unless a setter stores null.
	 */
	private String projectID = "", projectVersion = "", projectTitle = "",
			projectDescription = "", projectAuthor = "", projectDate = "";
	private int projectDownloads = 0;
	private String teslaVersion = "";
	private int ratings = 0;
	private double average = 0.0d;
	private String type = "";

	public ProjectData() {
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. Strings, ints and a double
	 * are interleaved, so moving one read on either side shifts every later field.
	 */
	ProjectData(Parcel in) {
		projectID = in.readString();
		projectVersion = in.readString();
		projectTitle = in.readString();
		projectDescription = in.readString();
		projectAuthor = in.readString();
		projectDate = in.readString();
		projectDownloads = in.readInt();
		teslaVersion = in.readString();
		ratings = in.readInt();
		average = in.readDouble();
		type = in.readString();
	}

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	public String getProjectVersion() {
		return projectVersion;
	}

	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(projectID);
		dest.writeString(projectVersion);
		dest.writeString(projectTitle);
		dest.writeString(projectDescription);
		dest.writeString(projectAuthor);
		dest.writeString(projectDate);
		dest.writeInt(projectDownloads);
		dest.writeString(teslaVersion);
		dest.writeInt(ratings);
		dest.writeDouble(average);
		dest.writeString(type);
	}

	public String getProjectTitle() {
		return projectTitle;
	}

	public void setProjectTitle(String projectTitle) {
		this.projectTitle = projectTitle;
	}

	public String getProjectDescription() {
		return projectDescription;
	}

	public void setProjectDescription(String projectDescription) {
		this.projectDescription = projectDescription;
	}

	public String getProjectAuthor() {
		return projectAuthor;
	}

	public void setProjectAuthor(String projectAuthor) {
		this.projectAuthor = projectAuthor;
	}

	public String getProjectDate() {
		return projectDate;
	}

	public void setProjectDate(String projectDate) {
		this.projectDate = projectDate;
	}

	public int getProjectDownloads() {
		return projectDownloads;
	}

	public void setProjectDownloads(int projectDownloads) {
		this.projectDownloads = projectDownloads;
	}

	public String getTeslaVersion() {
		return teslaVersion;
	}

	public void setTeslaVersion(String teslaVersion) {
		this.teslaVersion = teslaVersion;
	}

	public int getRatings() {
		return ratings;
	}

	public void setRatings(int ratings) {
		this.ratings = ratings;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	@Override
	public boolean equals(Object o) {
		// Only ID and version count. Two objects with different titles or ratings but the same ID
		// and version are equal, and FragmentWeb relies on this to skip replacing the details
		// pane.
		return (o instanceof ProjectData && projectID.equals(((ProjectData) o).projectID) && projectVersion
				.equals(((ProjectData) o).projectVersion));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal objects get equal hashes. For example,
		// an ID hash of 2 and a version hash of 5 give 31*2+5 = 67.
		return 31 * projectID.hashCode() + projectVersion.hashCode();
	}

	/**
	 * Unwraps the ProjectID into its ID and version strings and hands off to the overload below.
	 */
	public static ProjectData getFromDisk(ProjectID data, DownloadCategory category)
			throws InvalidProtocolBufferException, FileNotFoundException {

		return getFromDisk(data.getProjectID(), data.getProjectVersion(),
				category);
	}

	public static ProjectData getFromDisk(String projectID,
			String projectVersion, DownloadCategory category)
			throws InvalidProtocolBufferException, FileNotFoundException {

		// The path is built from ID, version and category. The same project under two categories
		// can therefore map to two different files.
		String dataFilePath = AppUtils.getProjectFilePath(projectID, projectVersion, category);
		// A missing file throws FileNotFoundException here, before the try. Once the stream is
		// open, the finally block closes it whether parsing succeeds or throws
		// InvalidProtocolBufferException.
		InputStream is = new FileInputStream(dataFilePath);
		try {
			ProjectInfoMessage pim = ProjectInfoMessage.parseFrom(is);
			return getProjectData(pim);
		} finally {
			com.squareup.okhttp.internal.Util.closeQuietly(is);
		}
	}

	/**
	 * Copies each message field one-to-one into a new instance without checking any value.
	 */
	public static ProjectData getProjectData(ProjectInfoMessage pim) {
		ProjectData pd = new ProjectData();

		pd.setProjectID(pim.getProjectID());
		pd.setProjectTitle(pim.getProjectTitle());
		pd.setProjectVersion(pim.getProjectVersion());
		pd.setProjectDescription(pim.getProjectDescription());
		pd.setProjectAuthor(pim.getProjectAuthor());
		pd.setProjectDate(pim.getProjectDate());
		pd.setProjectDownloads(pim.getProjectDownloads());
		pd.setTeslaVersion(pim.getTeslaVersion());
		pd.setRatings(pim.getRatings());
		pd.setAverage(pim.getAverage());
		pd.setType(pim.getType());

		return pd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
