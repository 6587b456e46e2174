/*
 * Checks TifService.getTifChannels under Robolectric, which publishes no TV inputs by itself.
 * TvInputManagerService.publish makes one input visible, and TvChannelProvider is registered under
 * the TV provider's authority. The service then queries that input's channels and maps each cursor
 * row to a TifChannel. The provider records the URI it was queried with and answers two fixed rows
 * for whatever input that URI names. The test can therefore check both the query and the mapping,
 * including how display numbers are normalised.
 */
package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;

import com.evlazo.android.fokusonlibrary.model.TifChannel;
import com.evlazo.stubtv.TvInputManagerService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * TIF channels: the TV's inputs (its input service, supplied as Robolectric publishes none), the
 * channel query of each against the TV provider and the mapping of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TifServiceTest {
    private static final String INPUT = "com.example.tuner/.TunerInputService";

    /** The TV's channel table as the TV provider answers it: two channels of the queried input. */
    public static class TvChannelProvider extends ContentProvider {
        /**
         * The last URI queried. It is static so the test can read it after the service has run,
         * since the provider instance belongs to Robolectric.
         */
        static Uri sQueried;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            sQueried = uri;
            // The input is echoed back into the rows, so the later getInputId check also shows
            // that the query parameter reached the provider.
            String input = uri.getQueryParameter("input");
            MatrixCursor cursor = new MatrixCursor(projection);
            // Channel 7, whose number "5.1" the service turns into "5-1" and whose colour 0xff0000
            // appears as 16711680 in the mapped channel.
            cursor.addRow(new Object[]{7L, "com.example.tuner", input, "TYPE_DVB_T", "5.1", "LTV1", "News", "VIDEO_FORMAT_1080I",
                    1, 1, 0, "Open", 0xff0000, null, null, null, 0});
            // Channel 8, whose plain number "12" is left unchanged and which the test expects to
            // be locked.
            cursor.addRow(new Object[]{8L, "com.example.tuner", input, "TYPE_DVB_T", "12", "TV3", "", "VIDEO_FORMAT_720P",
                    1, 0, 1, null, 0, null, null, null, 0});
            return cursor;
        }

        /**
         * The service never writes, so the write methods do nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void channelsOfAnInputAreReadWithTheirNumbersNormalised() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under TvContract.AUTHORITY routes the service's channel queries to this
        // provider.
        Robolectric.setupContentProvider(TvChannelProvider.class, TvContract.AUTHORITY);

        // The input has to be published before getTifChannels, which looks up the inputs first.
        TvInputManagerService.publish(INPUT);
        List<TifChannel> channels = new TifService(app).getTifChannels();

        assertEquals(INPUT, TvChannelProvider.sQueried.getQueryParameter("input"));
        assertEquals(2, channels.size());
        assertEquals("LTV1", channels.get(0).getDisplayName());
        assertEquals(INPUT, channels.get(0).getInputId());
        // The channel URI is built from the row id 7.
        assertEquals(TvContract.buildChannelUri(7), channels.get(0).getUri());
        String first = new Gson().toJson(channels.get(0));
        String second = new Gson().toJson(channels.get(1));
        // Gson serialises the fields by name, so these checks read the mapped values directly:
        // "5.1" arrives as "5-1", and the colour as 16711680.
        assertTrue(first, first.contains("\"displayNumber\":\"5-1\"") && first.contains("\"browsable\":true")
                && first.contains("\"locked\":false") && first.contains("\"appLinkColor\":16711680"));
        assertTrue(second, second.contains("\"displayNumber\":\"12\"") && second.contains("\"locked\":true"));
    }
}
