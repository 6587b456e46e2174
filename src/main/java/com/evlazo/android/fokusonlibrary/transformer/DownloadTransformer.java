/*
 * Converts download records between JSON (a string or a JSONObject), a database Cursor row, and
 * ContentValues for inserts and updates. The JSON pair and the Cursor/ContentValues pair each read
 * and write matching key sets, so a record written by one side can be read back by its partner.
 * The database side names two keys differently ("expires", "downloads_id") and adds "imageId",
 * which the JSON form does not carry. The class keeps no per-instance state beyond constant keys.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.model.Download;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTransformer {
    /**
     * Log tag for the JSON error paths below.
     */
    private static final String TAG = DownloadTransformer.class.getSimpleName();

    /**
     * Each constant serves as both a JSON key and a column name, except EXPIRE and ID, which are
     * JSON-only; the database uses the literals "expires" and "downloads_id" instead.
     */
    private static final String ASSET_LOCAL_PATH = "assetLocalPath";
    private static final String ASSET_URL = "assetUrl";
    private static final String DOWNLOAD_PROGRESS = "downloadProgress";
    private static final String DOWNLOAD_STATUS = "downloadStatus";
    private static final String DURATION = "duration";
    private static final String EXPIRE = "expire";
    private static final String IMAGE_ASSET_LOCAL_PATH = "imageAssetLocalPath";
    private static final String IMAGE_ASSET_URL = "imageAssetUrl";
    private static final String IMAGE_URL = "imageUrl";
    private static final String LAST_POSITION = "lastPosition";
    private static final String LAST_VIEWED = "lastViewed";
    private static final String METADATA = "metadata";
    private static final String SIZE = "size";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    private static final String UUID = "uuid";
    private static final String ID = "id";
    private static final String ORIGINURL = "originUrl";
    private static final String EXTENSION = "extension";
    private static final String FILENAME = "filename";

    /**
     * Builds a Download from JSON text. duration, uuid, metadata, title and type are required: if
     * any is absent or of the wrong type, or the text is not valid JSON, the JSONException is
     * logged and null is returned. Every other key is copied only when present, so absent keys
     * leave the Download's defaults in place.
     */
    public Download jsonStringToDownload(String jsonStr) {
        Download download = new Download();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            download.setDuration(jsonObj.getLong(DURATION));
            download.setUuid(jsonObj.getString(UUID));
            // downloadToJsonObject writes metadata as a nested object; getString coerces it back
            // to its JSON text, so metadata stays a string across a round trip.
            download.setMetadata(jsonObj.getString(METADATA));
            download.setTitle(jsonObj.getString(TITLE));
            download.setType(jsonObj.getString(TYPE));
            if (jsonObj.has(ORIGINURL)) download.setOriginUrl(jsonObj.getString(ORIGINURL));
            if (jsonObj.has(EXPIRE)) download.setExpire(jsonObj.getLong(EXPIRE));
            if (jsonObj.has(ASSET_LOCAL_PATH))
                download.setAssetLocalPath(jsonObj.getString(ASSET_LOCAL_PATH));
            if (jsonObj.has(ASSET_URL)) download.setAssetUrl(jsonObj.getString(ASSET_URL));
            if (jsonObj.has(DOWNLOAD_PROGRESS))
                download.setDownloadProgress(jsonObj.getInt(DOWNLOAD_PROGRESS));
            if (jsonObj.has(DOWNLOAD_STATUS))
                download.setDownloadStatus(jsonObj.getInt(DOWNLOAD_STATUS));
            if (jsonObj.has(ID)) download.setId(jsonObj.getString(ID));
            if (jsonObj.has(LAST_POSITION)) download.setLastPosition(jsonObj.getLong(LAST_POSITION));
            if (jsonObj.has(LAST_VIEWED)) download.setLastViewed(jsonObj.getLong(LAST_VIEWED));
            if (jsonObj.has(SIZE)) download.setSize(jsonObj.getLong(SIZE));
            if (jsonObj.has(IMAGE_ASSET_LOCAL_PATH))
                download.setImageAssetLocalPath(jsonObj.getString(IMAGE_ASSET_LOCAL_PATH));
            if (jsonObj.has(IMAGE_ASSET_URL))
                download.setImageAssetUrl(jsonObj.getString(IMAGE_ASSET_URL));
            if (jsonObj.has(IMAGE_URL))
                download.setImageUrl(jsonObj.getString(IMAGE_URL));
            if (jsonObj.has(EXTENSION))
                download.setExtension(jsonObj.getString(EXTENSION));
            if (jsonObj.has(FILENAME))
                download.setFilename(jsonObj.getString(FILENAME));
            return download;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // Callers must handle null, since a single bad required key discards the whole record.
            return null;
        }
    }

    /**
     * Writes every field. org.json's put drops a key whose value is null, which is why
     * jsonStringToDownload guards its optional keys with has().
     */
    public JSONObject downloadToJsonObject(Download download) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Parsed before any put, so metadata that is not a JSON object ends in the catch with
            // an empty result rather than a partial one. For example, "{}" nests an empty object,
            // while plain text such as "abc" returns new JSONObject().
            JSONObject metadataObj = new JSONObject(download.getMetadata());
            jsonObj.put(DURATION, download.getDuration());
            jsonObj.put(UUID, download.getUuid());
            jsonObj.put(IMAGE_URL, download.getImageUrl());
            jsonObj.put(METADATA, metadataObj);
            jsonObj.put(TITLE, download.getTitle());
            jsonObj.put(TYPE, download.getType());
            jsonObj.put(ORIGINURL, download.getOriginUrl());
            jsonObj.put(EXPIRE, download.getExpire());
            jsonObj.put(ASSET_LOCAL_PATH, download.getAssetLocalPath());
            jsonObj.put(DOWNLOAD_PROGRESS, download.getDownloadProgress());
            jsonObj.put(DOWNLOAD_STATUS, download.getDownloadStatus());
            jsonObj.put(ID, download.getId());
            jsonObj.put(LAST_POSITION, download.getLastPosition());
            jsonObj.put(LAST_VIEWED, download.getLastViewed());
            jsonObj.put(SIZE, download.getSize());
            jsonObj.put(IMAGE_ASSET_LOCAL_PATH, download.getImageAssetLocalPath());
            jsonObj.put(ASSET_URL, download.getAssetUrl());
            jsonObj.put(IMAGE_ASSET_URL, download.getImageAssetUrl());
            jsonObj.put(EXTENSION, download.getExtension());
            jsonObj.put(FILENAME, download.getFilename());
            return jsonObj;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            return new JSONObject();
        }
    }

    /**
     * Reads the row at the cursor's current position without moving it, and returns null for a
     * null cursor or one past its last row. The cursor must be on a row and contain every column
     * read here, since getColumnIndex gives -1 for a missing name.
     */
    public Download cursorToDownload(Cursor cursor) {
        if (cursor == null || cursor.isAfterLast()) {
            return null;
        }
        Download download = new Download();
        download.setAssetLocalPath(cursor.getString(cursor.getColumnIndex(ASSET_LOCAL_PATH)));
        download.setDownloadProgress(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_PROGRESS)));
        download.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATUS)));
        download.setDuration(cursor.getLong(cursor.getColumnIndex(DURATION)));
        // "expires" and "downloads_id" are the database names for the JSON keys expire and id.
        download.setExpire(cursor.getLong(cursor.getColumnIndex("expires")));
        download.setId(cursor.getString(cursor.getColumnIndex("downloads_id")));
        download
                .setImageAssetLocalPath(cursor.getString(cursor
                        .getColumnIndex(IMAGE_ASSET_LOCAL_PATH)));
        download.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE_URL)));
        download.setLastPosition(cursor.getLong(cursor.getColumnIndex(LAST_POSITION)));
        download.setLastViewed(cursor.getLong(cursor.getColumnIndex(LAST_VIEWED)));
        download.setMetadata(cursor.getString(cursor.getColumnIndex(METADATA)));
        download.setOriginUrl(cursor.getString(cursor.getColumnIndex(ORIGINURL)));
        download.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
        download.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        download.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
        download.setUuid(cursor.getString(cursor.getColumnIndex(UUID)));
        // imageId exists only on the database side; the JSON methods neither read nor write it.
        download.setImageId(cursor.getString(cursor.getColumnIndex("imageId")));
        download.setImageAssetUrl(cursor.getString(cursor.getColumnIndex(IMAGE_ASSET_URL)));
        download.setExtension(cursor.getString(cursor.getColumnIndex(EXTENSION)));
        download.setFilename(cursor.getString(cursor.getColumnIndex(FILENAME)));
        return download;
    }

    /**
     * Full-row values mirroring cursorToDownload column for column, so a row written here reads
     * back into the same fields. Null strings are stored as SQL NULL.
     */
    public ContentValues downloadToContentValue(Download download) {
        ContentValues values = new ContentValues();
        values.put(ASSET_LOCAL_PATH, download.getAssetLocalPath());
        values.put(DOWNLOAD_PROGRESS, download.getDownloadProgress());
        values.put(DOWNLOAD_STATUS, download.getDownloadStatus());
        values.put("downloads_id", download.getId());
        values.put(DURATION, download.getDuration());
        values.put("expires", download.getExpire());
        values.put(IMAGE_ASSET_LOCAL_PATH, download.getImageAssetLocalPath());
        values.put(IMAGE_URL, download.getImageUrl());
        values.put(IMAGE_ASSET_URL, download.getImageAssetUrl());
        values.put(LAST_POSITION, download.getLastPosition());
        values.put(LAST_VIEWED, download.getLastViewed());
        values.put(METADATA, download.getMetadata());
        values.put(ORIGINURL, download.getOriginUrl());
        values.put(SIZE, download.getSize());
        values.put(TITLE, download.getTitle());
        values.put(TYPE, download.getType());
        values.put(UUID, download.getUuid());
        values.put("imageId", download.getImageId());
        values.put(EXTENSION, download.getExtension());
        values.put(FILENAME, download.getFilename());
        return values;
    }

    /**
     * Partial values that update only playback position, last-viewed time, expiry and title of an
     * existing row, leaving other columns untouched. It differs by one letter from
     * downloadToContentValue, which builds the full row.
     */
    public ContentValues downloadToContentValues(long lastPosition, long lastViewed, long expires,
            String title) {
        ContentValues values = new ContentValues();
        values.put(LAST_POSITION, lastPosition);
        values.put(LAST_VIEWED, lastViewed);
        values.put("expires", expires);
        values.put(TITLE, title);
        return values;
    }

}
