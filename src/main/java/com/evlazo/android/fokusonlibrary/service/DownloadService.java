package com.evlazo.android.fokusonlibrary.service;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractDownloads;
import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.transformer.DownloadTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/****
 * Keeps the relation between files downloaded by DownloadManager and the local download entries in the content provider.
 */

public class DownloadService extends BaseService
{
    private static final String TAG = "DownloadService";

    private Context mContext;
    private DownloadTransformer mDownloadTransformer;

    public DownloadService(Context context)
    {
        mContext = context;
        mDownloadTransformer = new DownloadTransformer();
    }

    /**
     * Retrieves from the download content provider the list of downloads, and syncs the content provider with the download manager status.
     * @return
     */
    public List<Download> getDownloads()
    {
        // Each download row is matched to a DownloadManager entry through its id, which holds the
        // manager's enqueue id as a string.
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                ContentProviderContractDownloads.CONTENT_URI,
                ContentProviderContractDownloads.PROJECTION,
                null,
                null,
                null);

        // goal is to request detail from all downloads that has something to do with this class.
        List<Download> downloadList = new ArrayList<Download>();
        while(cursor.moveToNext())
        {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloadList.add(download);
        }
        cursor.close();

        // The first sync deletes rows with no manager entry and writes manager state into the
        // rest.
        syncDownloadsWithManager(downloadList);

        // read again, because updates has just been made to the data.
        cursor = contentResolver.query(
                ContentProviderContractDownloads.CONTENT_URI,
                ContentProviderContractDownloads.PROJECTION,
                null,
                null,
                null);

        // goal is to request detail from all downloads that has something to do with this class.
        downloadList = new ArrayList<Download>();
        while(cursor.moveToNext())
        {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloadList.add(download);
        }
        cursor.close();

        // The second sync writes the current manager state into the re-read objects in place
        // before they are returned.
        syncDownloadsWithManager(downloadList);

        return downloadList;
    }

    /**
     * Retrieves from the download content provider a list of downloaded files having the same uuid
     * @return
     */
    public List<Download> getDownloadsByUuid(String uuid)
    {
        // Several rows can share one uuid, e.g. one per file type or extension.
        String selectionClause = "uuid=?";
        String[] whereValues = { "" +  uuid };
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                ContentProviderContractDownloads.CONTENT_URI,
                ContentProviderContractDownloads.PROJECTION,
                selectionClause,
                whereValues,
                null);

        // goal is to request detail from all downloads that has something to do with this class.
        List<Download> downloadList = new ArrayList<Download>();
        while(cursor.moveToNext())
        {
            Download download = mDownloadTransformer.cursorToDownload(cursor);
            downloadList.add(download);
        }
        cursor.close();

        return downloadList;
    }




    /**
     * Finds the download whose id matches the given download manager id.
     * @param downloadList
     * @return the download, or null if none matches
     */
    private Download findDownloadFile(List<Download> downloadList, long downloadManagerId)
    {
        for(Download download : downloadList)
        {
            // The stored id is compared as a string, e.g. manager id 1234 matches a download whose
            // id is "1234".
            if (download.getId().equals("" + downloadManagerId))
                return download;
        }
        return null;
    }

    /**
     * Gets the download state from downloadmanager, and updates the database accordingly.
     * Some states are ok, some should be deleted from the database, and some cause error codes.
     *
     * public static final int STATUS_FAILED = 16;
     * public static final int STATUS_SUCCESSFUL = 8;
     * public static final int STATUS_PAUSED = 4;
     * public static final int STATUS_PENDING = 1;
     * public static final int STATUS_RUNNING = 2;
     */
    public void syncDownloadsWithManager(List<Download> downloadList)
    {
        List<Download> syncedList =  new ArrayList<Download>();

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        // All five statuses are combined, so the query returns every entry the manager knows.
        query.setFilterByStatus( DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED |
                DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING );
        Cursor cursor = downloadManager.query(query);

        while (cursor.moveToNext())
        {
            int downloadManagerStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long downloadManagerItemId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));

            Download download = findDownloadFile(downloadList, downloadManagerItemId);

            if (download != null)
            {
                download.setDownloadManagerStatus(downloadManagerStatus);

                switch (downloadManagerStatus)
                {

                    // ERROR 16
                    case DownloadManager.STATUS_FAILED:
                        // 10 marks a failed download; removeInvalidDownloads deletes rows with
                        // this status.
                        download.setDownloadStatus(10);
                        break;


                    // OK 8
                    case DownloadManager.STATUS_SUCCESSFUL:
                        download.setDownloadProgress(100);
                        download.setSize(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                        // Local path and asset URL both point at the downloaded file once the
                        // manager reports success.
                        download.setAssetLocalPath(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        download.setAssetUrl(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        download.setDownloadStatus(0);
                        break;

                    // PENDING 1, PAUSED 4, RUNNING 2
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_RUNNING:
                        long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long bytesDone = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // 30,000,000 of 60,000,000 bytes gives 50; while the manager does not know
                        // the total yet (-1 or 0) the progress stays 0.
                        int progress = bytesTotal > 0 ? (int) ((bytesDone * 100) / bytesTotal) : 0;

                        download.setSize(bytesTotal);
                        download.setDownloadProgress(progress);
                        // 1 marks a download in progress, the same value startDownload sets.
                        download.setDownloadStatus(1);
                        break;
                }

                // mark download as synced.
                syncedList.add(download);
            }


        }
        cursor.close();

        // delete
        for (Download download : downloadList)
        {
            // Rows with no manager entry are deleted; deletion goes by uuid, so every row and
            // manager entry sharing that uuid is removed as well.
            if (!syncedList.contains(download))
                deleteDownload(download);
        }

        // updated
        for (Download download : syncedList)
        {
            if (download.getDownloadManagerStatus() == -1)
                deleteDownload(download);
            else
                updateDownload(download);
        }
    }


    /**
     * Deletes a download, both from the download manager, and from the database.
     * @param download
     * @return
     */
    public int deleteDownload(Download download)
    {
        // All rows with this uuid are collected so each of their manager entries is removed, not
        // only this one.
        List<Download> downloadList = getDownloadsByUuid(download.getUuid());

        // delete files
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        for (Download downloadFile : downloadList)
            downloadManager.remove(Long.parseLong(downloadFile.getId()));

        // delete from content provider
        String selectionClause = "uuid=?";
        String[] whereValues = { "" + download.getUuid() };

        ContentResolver contentResolver = mContext.getContentResolver();
        // Returns the number of rows removed for this uuid.
        return contentResolver.delete(
                ContentProviderContractDownloads.CONTENT_URI,
                selectionClause,
                whereValues);
    }


    /**
     * Checks if there are any content provide entries, or files, where a download timestamp has expired, or files were unable to download
     */
    public void removeInvalidDownloads()
    {
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                ContentProviderContractDownloads.CONTENT_URI,
                ContentProviderContractDownloads.PROJECTION,
                null,
                null,
                null);

        try
        {
            // goal is to request detail from all downloads that has something to do with this class.
            while (cursor.moveToNext())
            {
                Download download = mDownloadTransformer.cursorToDownload(cursor);
                // Rows past their expiry time or with status 10 or 11 are removed along with every
                // row sharing their uuid.
                if (download.getExpire() < System.currentTimeMillis() || download.getDownloadStatus() == 10 || download.getDownloadStatus() == 11 )
                {
                    deleteDownload(download);
                }
            }
        } catch (Exception ex)
        {
            // A failure stops the scan; rows after the failing one are not checked in this call.
            Log.e(TAG, "Could not delete invalid files", ex);
        }
        cursor.close();
    }


    /**
     * @param download The download entity object.
     * @return
     */
    public long updateDownload(Download download)
    {
        ContentValues contentValues = mDownloadTransformer.downloadToContentValue(download);
        ContentResolver contentResolver = mContext.getContentResolver();

        // uuid, extension and type together identify one row, so only that file's entry is
        // updated.
        String[] whereKeyColumnValues = { download.getUuid(), download.getExtension(), download.getType() };
        return (long) contentResolver.update(ContentProviderContractDownloads.CONTENT_URI, contentValues,
                "uuid=? AND extension=? AND type=?", whereKeyColumnValues);
    }


    /**
     * Updates all downloads having the given uuid.
     * @param uuid          The uuid of the downloads to update.
     * @param lastPosition  Last playback position.
     * @param lastViewed    Timestamp of the last time the download was viewed.
     * @param expires       Timestamp of when the download has to be discarded.
     * @param title         Title of the download.
     * @return
     */
    public long updateDownload(String uuid, long lastPosition, long lastViewed, long expires, String title)
    {

        ContentValues contentValues = mDownloadTransformer.downloadToContentValues(lastPosition, lastViewed, expires, title);

        ContentResolver contentResolver = mContext.getContentResolver();

        // Every row with this uuid gets the same position, view time, expiry and title.
        String[] whereKeyColumnValues = { uuid };
        String where = "uuid=?";

        return (long) contentResolver.update(ContentProviderContractDownloads.CONTENT_URI, contentValues, where, whereKeyColumnValues);
    }

    /**
     * Adds a download entry to the content provider.
     * @param download The download entity object.
     * @return
     */
    public Download insertDownload(Download download)
    {
        ContentValues contentValues = mDownloadTransformer.downloadToContentValue(download);
        ContentResolver contentResolver = mContext.getContentResolver();
        // The URI returned by insert is not used; the download keeps the manager id set in
        // startDownload.
        contentResolver.insert(ContentProviderContractDownloads.CONTENT_URI, contentValues);
        return download;
    }


    /**
     * The method takes a download object with the online url, starts the download, and adds the entry to the database.
     *
     * @param download  The Download object. The method will automatically call insertDownload to add the entry to the database as part of the download process.
     */
    public Download startDownload(Download download)
    {
        if (download != null)
        {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // Without an origin URL the image URL is downloaded and an expiry is set; downloads
            // that already have an origin URL keep whatever expiry they carry.
            if (download.getOriginUrl() == null)
            {
                download.setOriginUrl(download.getImageUrl());

                // 60 * 24 * 60 * 60 * 1000 = 5,184,000,000 ms, beyond int range, so the L suffixes
                // keep the arithmetic in long.
                download.setExpire(System.currentTimeMillis() + 60L * 24L * 60L * 60L * 1000L); // now, plus 60 days, in milliseconds.
            }

            Uri downloadUri = Uri.parse(download.getOriginUrl());
            String fullFilename = download.getFilename() + "." + download.getExtension(); // <filename>.<extension>

            // Files land under the app's external Downloads directory as
            // <uuid>/<filename>.<extension>, with no notification and hidden from the Downloads
            // app.
            long enqueueId =   downloadManager.enqueue(
                    new DownloadManager.Request(downloadUri)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                            .setVisibleInDownloadsUi(false)

                            .setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, download.getUuid() + File.separator +  fullFilename));
            // The enqueue id becomes the row id, which is how syncDownloadsWithManager and
            // deleteDownload find the manager entry.
            download.setId(enqueueId + "");
            download.setDownloadProgress(0);
            // Progress 0 and status 1 match the in-progress state that syncDownloadsWithManager
            // writes.
            download.setDownloadStatus(1);

            new DownloadService(mContext).insertDownload(download);
        }
        return download;
    }
}
