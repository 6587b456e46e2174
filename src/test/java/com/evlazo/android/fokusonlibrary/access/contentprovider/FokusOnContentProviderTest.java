/*
 * Exercises FokusOnContentProvider through the application's ContentResolver. It covers plain
 * create, read, update and delete on each single-table URI, the joins behind the users, recordings
 * and favorite-channels URIs, and the programs bulk insert whose read-back adds day divider rows.
 * It also checks the URIs that must be refused. Every read goes through the column helper, which
 * returns one column of the matching rows in cursor order, so each assertion compares a plain list
 * of strings.
 */
package com.evlazo.android.fokusonlibrary.access.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavoriteChannels;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractFavorites;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractNotifications;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProducts;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractProperties;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractRecordings;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractStatistics;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FokusOnContentProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private List<String> column(Uri uri, String[] projection, String column, String selection, String arg) {
        List<String> values = new ArrayList<>();
        // Exactly one selection argument is bound, so each caller's selection holds one ?;
        // try-with-resources closes the cursor when the loop ends or throws.
        try (Cursor c = mResolver.query(uri, projection, selection, new String[]{arg}, null)) {
            while (c.moveToNext()) {
                // getString gives the value as text, so a number stored as 5 comes back as "5".
                values.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return values;
    }

    /** insert, query, update and delete on each URI that maps to one table (or the user join). */
    @Test
    public void crudOnEveryUri() {
        Object[][] cases = {
                {ContentProviderContractSetting.CONTENT_URI, ContentProviderContractSetting.SETTING_PROJECTION, "appversion"},
                {ContentProviderContractUsers.CONTENT_URI, ContentProviderContractUsers.PROJECTION, "username"},
                {ContentProviderContractChannels.CONTENT_URI, ContentProviderContractChannels.PROJECTION, "name"},
                {ContentProviderContractStatistics.CONTENT_URI, ContentProviderContractStatistics.PROJECTION, "name"},
                {ContentProviderContractProducts.CONTENT_URI, ContentProviderContractProducts.PROJECTION, "variantName"},
                {ContentProviderContractProperties.CONTENT_URI, ContentProviderContractProperties.PROJECTION, "property_key"},
                {ContentProviderContractFavorites.CONTENT_URI, ContentProviderContractFavorites.PROJECTION, "name"},
                {ContentProviderContractFavoriteChannels.CONTENT_URI, ContentProviderContractFavoriteChannels.PROJECTION, "channel_id"},
                {ContentProviderContractDownloads.CONTENT_URI, ContentProviderContractDownloads.PROJECTION, "title"},
                {ContentProviderContractNotifications.CONTENT_URI, ContentProviderContractNotifications.PROJECTION, "notification_title"},
        };
        // Each case inserts "7", renames it to "8" and deletes it, leaving the table as it found
        // it; the URI is the assertion message, so a failure names the table it broke on.
        for (Object[] k : cases) {
            Uri uri = (Uri) k[0];
            String[] projection = (String[]) k[1];
            String col = (String) k[2];
            ContentValues values = new ContentValues();
            values.put(col, "7");
            Uri row = mResolver.insert(uri, values);
            // parseId reads the id the insert appended to the returned row URI; a positive id
            // shows a row was written.
            assertTrue(uri.toString(), ContentUris.parseId(row) > 0);
            assertEquals(uri.toString(), List.of("7"), column(uri, projection, col, col + "=?", "7"));

            values.put(col, "8");
            // update and delete return affected row counts, and 1 expects only the row this case
            // inserted to match.
            assertEquals(uri.toString(), 1, mResolver.update(uri, values, col + "=?", new String[]{"7"}));
            assertEquals(uri.toString(), List.of("8"), column(uri, projection, col, col + "=?", "8"));

            assertEquals(uri.toString(), 1, mResolver.delete(uri, col + "=?", new String[]{"8"}));
            assertEquals(uri.toString(), List.of(), column(uri, projection, col, col + "=?", "8"));
        }
    }

    /** The joins: the active user is the one the setting row points at, recordings need their channel. */
    @Test
    public void joinsOfUserRecordingsAndFavoriteChannels() {
        ContentValues user = new ContentValues();
        user.put("username", "anna");
        long userId = ContentUris.parseId(mResolver.insert(ContentProviderContractUsers.CONTENT_URI, user));
        user.put("username", "bert");
        mResolver.insert(ContentProviderContractUsers.CONTENT_URI, user);
        ContentValues setting = new ContentValues();
        setting.put("active_userid", userId);
        // A null selection updates the setting row without naming it, pointing active_userid at
        // anna's id.
        mResolver.update(ContentProviderContractSetting.CONTENT_URI, setting, null, null);
        // The users query joins the setting row; bert's joined active_userid is NULL, and NULL !=
        // 'null' is never true in SQL, so only anna remains.
        assertEquals(List.of("anna"), column(ContentProviderContractUsers.CONTENT_URI,
                ContentProviderContractUsers.PROJECTION, "username", "active_userid!=?", "null"));

        ContentValues channel = new ContentValues();
        channel.put("channel_id", 5);
        mResolver.insert(ContentProviderContractChannels.CONTENT_URI, channel);
        // Channel 6 gets a recording but no channel row.
        for (long channelId : new long[]{5, 6}) {
            ContentValues recording = new ContentValues();
            recording.put("channel_id", channelId);
            recording.put("title", "on " + channelId);
            mResolver.insert(ContentProviderContractRecordings.CONTENT_URI, recording);
        }
        // The column is qualified because the join carries channel_id from both tables; the
        // recording on channel 6 has no channel row to join and drops out.
        assertEquals(List.of("on 5"), column(ContentProviderContractRecordings.CONTENT_URI,
                ContentProviderContractRecordings.PROJECTION, "title", "recordings.channel_id>?", "0"));
        ContentValues title = new ContentValues();
        title.put("title", "renamed");
        // Update and delete with no selection touch both recordings, including the one the query
        // above hides.
        assertEquals(2, mResolver.update(ContentProviderContractRecordings.CONTENT_URI, title, null, null));
        assertEquals(2, mResolver.delete(ContentProviderContractRecordings.CONTENT_URI, null, null));

        ContentValues favorite = new ContentValues();
        favorite.put("favorite_id", 3);
        favorite.put("name", "favourites");
        mResolver.insert(ContentProviderContractFavorites.CONTENT_URI, favorite);
        ContentValues entry = new ContentValues();
        entry.put("favorite_id", 3);
        entry.put("channel_id", 5);
        mResolver.insert(ContentProviderContractFavoriteChannels.CONTENT_URI, entry);
        // The entry is read back through its list, selected by the favorite_id of favoritelists.
        assertEquals(List.of("5"), column(ContentProviderContractFavoriteChannels.CONTENT_URI,
                ContentProviderContractFavoriteChannels.PROJECTION, "channel_id", "favoritelists.favorite_id=?", "3"));

        // Single-row channel URI; id 1 is expected to be the channel inserted above, the first row
        // in this test's table.
        Uri channelRow = ContentUris.withAppendedId(ContentProviderContractChannels.CONTENT_URI, 1);
        try (Cursor c = mResolver.query(channelRow, ContentProviderContractChannels.PROJECTION, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(5, c.getLong(c.getColumnIndex("channel_id")));
        }
    }

    /** bulkInsert of programs, read back with a divider row before the first program of each day. */
    @Test
    public void stationsBulkInsertAndDayDividers() {
        TimeZone zone = TimeZone.getDefault();
        // Day boundaries depend on the default zone, so UTC fixes them; finally restores the zone
        // even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long day = 24L * 60 * 60 * 1000;
            // Noon of day 19000 since the epoch, so the first two programs share a day and the
            // third lands one day later.
            long noon = 19000 * day + day / 2;
            // Each row is a start time and an item_type; Long.MAX_VALUE is the latest possible
            // start, with item_type 2.
            long[][] rows = {{noon, 1}, {noon + 3600000, 1}, {noon + day, 1}, {Long.MAX_VALUE, 2}};
            ContentValues[] values = new ContentValues[rows.length];
            for (int i = 0; i < rows.length; i++) {
                values[i] = new ContentValues();
                values[i].put("starttime", rows[i][0]);
                values[i].put("item_type", rows[i][1]);
                values[i].put("title", "p" + i);
                values[i].put("channel_id", 5);
            }
            assertEquals(4, mResolver.bulkInsert(ContentProviderContractPrograms.CONTENT_URI, values));

            List<String> read = new ArrayList<>();
            try (Cursor c = mResolver.query(ContentProviderContractPrograms.CONTENT_URI,
                    ContentProviderContractPrograms.PROJECTION, "channel_id=?", new String[]{"5"}, "starttime")) {
                while (c.moveToNext()) {
                    read.add(c.getString(c.getColumnIndex("item_type")) + " " + c.getString(c.getColumnIndex("title"))
                            + " " + c.getString(c.getColumnIndex("genre")));
                }
            }
            // Sorted by starttime, a divider with item_type 4, genre SECTIONDIVIDER and the next
            // program's title precedes p0 and p2, the first programs of their days; p1 shares p0's
            // day, and p3, with item_type 2, gets no divider.
            assertEquals(List.of("4 p0 SECTIONDIVIDER", "1 p0 null", "1 p1 null", "4 p2 SECTIONDIVIDER",
                    "1 p2 null", "2 p3 null"), read);

            // Row id 2 reads back p1, so ids follow the insert order p0 to p3 and the divider rows
            // hold no stored ids; the single-row programs URI also applies the selection.
            Uri programRow = ContentUris.withAppendedId(ContentProviderContractPrograms.CONTENT_URI, 2);
            assertEquals(List.of("p1"), column(programRow, ContentProviderContractPrograms.PROJECTION, "title", "item_type=?", "1"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unmatchedAndSingleRowUrisOtherThanChannelsAndStationsThrow() {
        Uri[] uris = {Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/nothing"),
                ContentUris.withAppendedId(ContentProviderContractUsers.CONTENT_URI, 1)};
        // An unknown path and a single-row users URI must both be refused on query and on delete;
        // fail runs only when no IllegalArgumentException was thrown.
        for (Uri uri : uris) {
            try {
                mResolver.query(uri, null, null, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                mResolver.delete(uri, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
