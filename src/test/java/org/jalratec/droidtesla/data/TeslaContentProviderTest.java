/*
 * Runs one ordered scenario against TeslaContentProvider through a Robolectric ContentResolver,
 * and each step relies on rows the earlier steps left. A download request row is inserted, read by
 * column position, updated and deleted. A project row is then inserted under one URI, found under
 * another, flagged and deleted.
 */
package org.jalratec.droidtesla.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.jalratec.droidtesla.TApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeslaContentProviderTest {

    @Test
    public void requestRowsAreInsertedQueriedByColumnIndexUpdatedAndDeleted() {
        // The provider must be registered under AUTHORITY before any resolver call, or the
        // resolver has no provider to route these URIs to.
        Robolectric.setupContentProvider(TeslaContentProvider.class, TeslaContentProvider.AUTHORITY);
        ContentResolver resolver = TApp.getTApp().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(TeslaContentProvider.P_TYPE_COLUMN, "ANALOG");
        v.put(TeslaContentProvider.USER_NAME_COLUMN, "ana");
        v.put(TeslaContentProvider.FIRST_NAME_COLUMN, "Ana");
        v.put(TeslaContentProvider.SEARCH_IN_TITLE_COLUMN, "amp");
        v.put(TeslaContentProvider.SEARCH_IN_DESCRIPTION_COLUMN, "filter");
        resolver.insert(TeslaContentProvider.ANALOG_DOWNLOAD_URI, v);

        String[] analog = {"ANALOG"};
        try (Cursor c = resolver.query(TeslaContentProvider.ANALOG_DOWNLOAD_URI, null, "p_type=?", analog, null)) {
            c.moveToFirst();
            // Reading by index fixes the provider's column order: positions 6, 9 and 10 must be
            // the user name, search-in-title and search-in-description columns, which gives "ana
            // amp filter".
            assertEquals("ana amp filter", c.getString(6) + " " + c.getString(9) + " " + c.getString(10));
        }
        v.clear();
        v.put(TeslaContentProvider.STATUS_COLUMN, 1);
        assertEquals(1, resolver.update(TeslaContentProvider.ANALOG_STATUS_URI, v, "p_type=?", analog));
        assertEquals("vnd.android.cursor.dir/vnd.jalratec.tesla.downloadrequest",
                resolver.getType(TeslaContentProvider.DOWNLOAD_REQUEST_URI));
        // A whitespace-only selection must throw and must delete nothing, since the next line
        // expects exactly one row removed.
        assertThrows(RuntimeException.class, () -> resolver.delete(TeslaContentProvider.ANALOG_DOWNLOAD_URI, " ", null));
        assertEquals(1, resolver.delete(TeslaContentProvider.ANALOG_DOWNLOAD_URI, "p_type=?", analog));

        v.clear();
        v.put(TeslaContentProvider.PROJECT_ID_COLUMN, "p1");
        v.put(TeslaContentProvider.P_TYPE_COLUMN, "MY_CIRCUITS");
        resolver.insert(TeslaContentProvider.MY_CIRCUITS_PROJECTS_URI, v);
        String[] p1 = {"p1"};
        // A count of 1 shows that the row inserted via MY_CIRCUITS_PROJECTS_URI is visible through
        // CURRENT_PROJECTS_URI.
        try (Cursor c = resolver.query(TeslaContentProvider.CURRENT_PROJECTS_URI, null, "project_id=?", p1, null)) {
            assertEquals(1, c.getCount());
        }
        // v still carries project_id and p_type, so this update writes them again along with the
        // flag.
        v.put(TeslaContentProvider.SCHEDULED_DELETE_COLUMN, 1);
        assertEquals(1, resolver.update(TeslaContentProvider.SCHEDULED_DELETE_URI, v, "project_id=?", p1));
        assertEquals(1, resolver.delete(TeslaContentProvider.DELETE_MY_PROJECT_URI, "project_id=?", p1));
    }
}
