/*
 * Serves one SQLite database through a content provider whose URIs all share one authority, with
 * two tables named after the first path segment: current_projects and request_download_project.
 * Query, update and delete first demand a non-blank selection; then tableName picks the table from
 * the first segment and ignores later segments such as a category or update_status. The static
 * helpers turn a Category into the matching projects, status or download-request URI. onCreate
 * opens the writable database, and every other data method uses it. Inserts, updates and deletes
 * then notify observers of the exact URI passed in, so a change can be watched per category URI.
 */
package org.jalratec.droidtesla.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import org.jalratec.droidtesla.firedb.model.Category;

public class TeslaContentProvider
  extends ContentProvider
{
  /**
   * Each URI constant is CONTENT_URI plus a path: projects URIs sit under
   * current_projects/<category>, download URIs under request_download_project/<category>, and
   * status URIs add /update_status to the download path. Only the first segment affects which
   * table is used.
   */
  public static final Uri ANALOG_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/ANALOG");
  public static final String ANALOG_PROJECTS_PATH = "current_projects/ANALOG";
  public static final Uri ANALOG_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/ANALOG");
  public static final Uri ANALOG_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/ANALOG/update_status");
  public static final String AUTHORITY = "org.jalratec.droidtesla.provider";
  public static final String CIRCUIT_TYPE_COLUMN = "circuit_type";
  public static final Uri CONTENT_URI = Uri.parse("content://org.jalratec.droidtesla.provider");
  /**
   * Codes that URI_MATCHER returns for the two registered base paths; getType switches on exactly
   * these two.
   */
  private static final int CURRENT_PROJECTS_MATCH = 1;
  private static final String CURRENT_PROJECTS_PATH = "current_projects";
  public static final Uri CURRENT_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects");
  /**
   * onCreate passes the same file name as a string literal, so the two must be changed together.
   */
  private static final String DATABASE_NAME = "tesla_v5.db";
  public static final String DELETE_MY_PROJECT_PATH = "current_projects/MY_CIRCUITS/delete_my_project";
  public static final Uri DELETE_MY_PROJECT_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/MY_CIRCUITS/delete_my_project");
  public static final Uri DIGITAL_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/DIGITAL");
  public static final String DIGITAL_PROJECTS_PATH = "current_projects/DIGITAL";
  public static final Uri DIGITAL_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/DIGITAL");
  public static final Uri DIGITAL_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/DIGITAL/update_status");
  public static final String DOWNLOAD_ANALOG_REQUESTS_PATH = "request_download_project/ANALOG";
  public static final String DOWNLOAD_DIGITAL_REQUESTS_PATH = "request_download_project/DIGITAL";
  public static final String DOWNLOAD_LATEST_REQUESTS_PATH = "request_download_project/LATEST";
  public static final String DOWNLOAD_MIX_REQUESTS_PATH = "request_download_project/MIX";
  public static final String DOWNLOAD_MY_CIRCUITS_REQUESTS_PATH = "request_download_project/MY_CIRCUITS";
  private static final String DOWNLOAD_REQUEST_PATH = "request_download_project";
  public static final Uri DOWNLOAD_REQUEST_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project");
  private static final int DOWNLOAD_REQUEST_MATCH = 2;
  public static final String DOWNLOAD_SUBCIRCUITS_REQUESTS_PATH = "request_download_project/SUBCIRCUITS";
  public static final String FIRST_FETCHED_PROJECT_ID_COLUMN = "first_fetched_project_id";
  public static final String FIRST_NAME_COLUMN = "first_name ";
  public static final String ID_COLUMN = "_id";
  public static final String LAST_FETCHED_PROJECT_ID_COLUMN = "last_fetched_project_id";
  public static final String LAST_NAME_COLUMN = "last_name";
  public static final String LAST_SEARCH_FROM_COLUMN = "last_search_from";
  public static final Uri LATEST_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/LATEST");
  public static final String LATEST_PROJECTS_PATH = "current_projects/LATEST";
  public static final Uri LATEST_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/LATEST");
  public static final Uri LATEST_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/LATEST/update_status");
  public static final Uri MIX_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/MIX");
  public static final String MIX_PROJECTS_PATH = "current_projects/MIX";
  public static final Uri MIX_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/MIX");
  public static final Uri MIX_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/MIX/update_status");
  public static final Uri MY_CIRCUITS_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/MY_CIRCUITS");
  public static final String MY_CIRCUITS_PROJECTS_PATH = "current_projects/MY_CIRCUITS";
  public static final Uri MY_CIRCUITS_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/MY_CIRCUITS");
  public static final Uri MY_CIRCUITS_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/MY_CIRCUITS/update_status");
  public static final String MY_FILTER_VALUE = "my";
  private static final int UNUSED_CODE = 15;
  public static final int MATCH_CODE_1 = 1;
  public static final int MATCH_CODE_10 = 6;
  public static final int MATCH_CODE_11 = 7;
  public static final int MATCH_CODE_12 = 8;
  public static final int MATCH_CODE_13 = 9;
  public static final int MATCH_CODE_14 = 10;
  public static final int MATCH_CODE_15 = 11;
  public static final int MATCH_CODE_16 = 12;
  public static final int MATCH_CODE_17 = 13;
  public static final int MATCH_CODE_18 = 14;
  public static final int MATCH_CODE_19 = 15;
  public static final int MATCH_CODE_2 = 2;
  public static final int MATCH_CODE_20 = 16;
  public static final int MATCH_CODE_3 = 3;
  public static final int MATCH_CODE_4 = 4;
  public static final int MATCH_CODE_5 = 1;
  public static final int MATCH_CODE_6 = 2;
  public static final int MATCH_CODE_7 = 3;
  public static final int MATCH_CODE_8 = 4;
  public static final int MATCH_CODE_9 = 5;
  public static final String P_TYPE_COLUMN = "p_type";
  public static final String P_TYPE_KEY = "p_type";
  public static final String PR_FIRST_FETCHED_PROJECT_ID_COLUMN = "pr_first_fetched_project_id";
  public static final String PR_LAST_FETCHED_PROJECT_ID_COLUMN = "pr_last_fetched_project_id";
  public static final String PROJECT_ID_COLUMN = "project_id";
  public static final String PROJECT_VERSION_COLUMN = "project_version";
  /**
   * The -1 passed here is the code match returns for any unregistered URI, which sends getType to
   * its default branch and an exception.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
  public static final String SCHEDULED_DELETE_COLUMN = "scheduled_deleting";
  /**
   * Because this path starts with current_projects, tableName maps it to the current_projects
   * table, so rows must be told apart through the selection or values, not through the URI.
   */
  public static final String SCHEDULED_DELETE_MY_PROJECT_PATH = "current_projects/MY_CIRCUITS/scheduled_delete_my_project";
  public static final Uri SCHEDULED_DELETE_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/MY_CIRCUITS/scheduled_delete_my_project");
  public static final String SEARCH_DIRECTION_COLUMN = "search_direction";
  public static final String SEARCH_FROM_COLUMN = "search_from";
  public static final String SEARCH_IN_DESCRIPTION_COLUMN = "search_in_description";
  public static final String SEARCH_IN_TITLE_COLUMN = "search_in_title";
  public static final String STATUS_COLUMN = "status";
  public static final Uri SUBCIRCUITS_DOWNLOAD_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/SUBCIRCUITS");
  public static final String SUBCIRCUITS_PROJECTS_PATH = "current_projects/SUBCIRCUITS";
  public static final Uri SUBCIRCUITS_PROJECTS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/current_projects/SUBCIRCUITS");
  public static final Uri SUBCIRCUITS_STATUS_URI = Uri.parse("content://org.jalratec.droidtesla.provider/request_download_project/SUBCIRCUITS/update_status");
  public static final String USER_NAME_COLUMN = "user_name";
  /**
   * Opened in onCreate and used by delete, insert, query and update.
   */
  private SQLiteDatabase database;
  
  static
  {
    // Only the two base paths are registered, and getType switches on these two codes. A
    // subpath like current_projects/ANALOG therefore fails in getType even though query, insert,
    // update and delete accept it.
    URI_MATCHER.addURI("org.jalratec.droidtesla.provider", "current_projects", CURRENT_PROJECTS_MATCH);
    URI_MATCHER.addURI("org.jalratec.droidtesla.provider", "request_download_project", DOWNLOAD_REQUEST_MATCH);
  }
  
  // Maps the first path segment to one of the provider's tables.
  private static String tableName(Uri uri)
  {
    java.util.List<String> segments = uri.getPathSegments();
    // A URI with no path, such as CONTENT_URI itself, gives a null first segment, which matches
    // neither name and reaches the throw below.
    String firstSegment = segments.isEmpty() ? null : segments.get(0);
    // Example: current_projects/ANALOG splits into [current_projects, ANALOG], so this returns
    // current_projects and the ANALOG segment plays no part in the SQL.
    if (CURRENT_PROJECTS_PATH.equals(firstSegment)) {
      return CURRENT_PROJECTS_PATH;
    }
    if (DOWNLOAD_REQUEST_PATH.equals(firstSegment)) {
      return DOWNLOAD_REQUEST_PATH;
    }
    throw new IllegalArgumentException("Unsupported URI: " + uri);
  }
  
  // Rejects a missing or blank selection so that no call touches every row.
  private static void checkSelection(String selection)
  {
    // Example: a selection of three spaces trims to length 0 and throws, so every query, update
    // and delete call must pass a real WHERE clause.
    if ((selection == null) || (selection.trim().length() == 0)) {
      throw new RuntimeException("Where nemoze biti null!!!");
    }
  }
  
  public static Uri getProjectsUri(Category category)
  {
    // A null category makes the enum switch throw NullPointerException; any constant not listed
    // returns null.
    switch (category)
    {
    default: 
      return null;
    case ANALOG: 
      return ANALOG_PROJECTS_URI;
    case DIGITAL: 
      return DIGITAL_PROJECTS_URI;
    case LATEST: 
      return LATEST_PROJECTS_URI;
    case MIX: 
      return MIX_PROJECTS_URI;
    case MY_CIRCUITS: 
      return MY_CIRCUITS_PROJECTS_URI;
    case SUBCIRCUITS: 
      return SUBCIRCUITS_PROJECTS_URI;
    }
  }
  
  public static Uri getUpdateStatusUri(Category category)
  {
    // Same mapping as getProjectsUri, but yields the download path with /update_status appended.
    switch (category)
    {
    default: 
      return null;
    case ANALOG: 
      return ANALOG_STATUS_URI;
    case DIGITAL: 
      return DIGITAL_STATUS_URI;
    case LATEST: 
      return LATEST_STATUS_URI;
    case MIX: 
      return MIX_STATUS_URI;
    case MY_CIRCUITS: 
      return MY_CIRCUITS_STATUS_URI;
    case SUBCIRCUITS: 
      return SUBCIRCUITS_STATUS_URI;
    }
  }
  
  public static Uri getDownloadRequestUri(Category category)
  {
    // Same mapping again, yielding request_download_project/<category>; callers must handle null
    // from the default branch.
    switch (category)
    {
    default: 
      return null;
    case ANALOG: 
      return ANALOG_DOWNLOAD_URI;
    case DIGITAL: 
      return DIGITAL_DOWNLOAD_URI;
    case LATEST: 
      return LATEST_DOWNLOAD_URI;
    case MIX: 
      return MIX_DOWNLOAD_URI;
    case MY_CIRCUITS: 
      return MY_CIRCUITS_DOWNLOAD_URI;
    case SUBCIRCUITS: 
      return SUBCIRCUITS_DOWNLOAD_URI;
    }
  }
  
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    // The selection is checked before the table lookup, so a blank selection fails even for a
    // valid URI and nothing is deleted.
    checkSelection(selection);
    // An unknown first segment makes tableName throw IllegalArgumentException here, before any row
    // is touched.
    int count = database.delete(tableName(uri), selection, selectionArgs);
    // Observers are notified even when count is 0, and only through the URI as given, e.g.
    // MY_CIRCUITS_PROJECTS_URI rather than the base path.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
  
  public String getType(Uri uri)
  {
    // Example: current_projects/ANALOG has two segments and does not equal the registered
    // current_projects path, so match returns -1 and this throws.
    switch (URI_MATCHER.match(uri))
    {
    default: 
      throw new IllegalArgumentException("GET TYPE Unsupported URI: " + uri);
    case CURRENT_PROJECTS_MATCH: 
      return "vnd.android.cursor.dir/vnd.jalratec.tesla.webprojects";
    case DOWNLOAD_REQUEST_MATCH: 
      return "vnd.android.cursor.dir/vnd.jalratec.tesla.downloadrequest";
    }
  }
  
  public Uri insert(Uri uri, ContentValues values)
  {
    // SQLiteDatabase.insert returns -1 on failure instead of throwing; the null column hack means
    // an empty ContentValues fails to insert.
    long rowId = database.insert(tableName(uri), null, values);
    // Both -1 and 0 are rejected, so callers get an IllegalArgumentException instead of a failure
    // code.
    if (rowId <= 0L) {
      throw new IllegalArgumentException("Insert faild!!" + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);
    // The URI returned is the one passed in, with no row id appended, so callers cannot learn the
    // new row id from it.
    return uri;
  }
  
  public boolean onCreate()
  {
    // Opening the writable database here means a failure to create or upgrade the database
    // surfaces at provider startup.
    TeslaDatabaseHelper helper = new TeslaDatabaseHelper(getContext(), "tesla_v5.db");
    database = helper.getWritableDatabase();
    // Returning false tells the framework the provider failed to start.
    return database != null;
  }
  
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // Reads are held to the same non-blank-selection rule as writes.
    checkSelection(selection);
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(tableName(uri));
    // Grouping and having are null, and rows always come back ordered by _id, regardless of the
    // sortOrder argument.
    return builder.query(database, projection, selection, selectionArgs, null, null, "_id");
  }
  
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    checkSelection(selection);
    // Changed rows are counted in the first-segment table; as with delete, later path segments do
    // not narrow the update.
    int count = database.update(tableName(uri), values, selection, selectionArgs);
    // Notification happens even when no row matched, so observers may re-query for nothing.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }
}
