/*
 * Registers DataProvider under the app's authority, then runs QueryData against it in one
 * sequence. Two rows are inserted into table Cloud, then selected by table and by key. One row's
 * content is updated, then deleted, after which only the other row's content remains.
 */
package com.galravio.cloud_comm.bsj.company.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QueryData through the DataProvider of the manifest: insert, select, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class QueryDataTest {

    @Test
    public void insertSelectUpdateDelete() {
        Robolectric.setupContentProvider(DataProvider.class, "com.galravio.cloud_comm");
        QueryData data = new QueryData(RuntimeEnvironment.getApplication());
        data.insert("Cloud", "a", "{\"account\":\"a\"}");
        data.insert("Cloud", "b", "{\"account\":\"b\"}");
        assertEquals(2, data.select("Cloud").size());
        assertTrue(data.select("Cloud", "a"));

        data.update("Cloud", "a", "new");
        assertEquals("new", data.selectContent("Cloud", "a"));

        data.delete("Cloud", "a");
        assertFalse(data.select("Cloud", "a"));
        // Selecting a table returns the stored content values, so after "a" is deleted only b's
        // JSON is left.
        assertEquals("[{\"account\":\"b\"}]", data.select("Cloud").toString());
    }
}
