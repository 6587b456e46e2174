/*
 * Gives callers one shared entry point for downloads; each call creates a fresh DownloadService
 * and passes the request through. Creating the singleton the first time also asks the service to
 * remove invalid downloads. That cleanup therefore runs once per process and not on later
 * getInstance calls.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;

import com.evlazo.android.fokusonlibrary.model.Download;
import com.evlazo.android.fokusonlibrary.service.DownloadService;

import java.util.List;

public class DownloadController extends BaseController  {
    private static final String TAG = DownloadController.class.getSimpleName();

    public static final int DOWNLOAD_STATUS_DONE = 0;
    public static final int DOWNLOAD_STATUS_IN_PROGRESS = 1;
    public static final int DOWNLOAD_STATUS_FAILED_INSUFFICIENT_STORAGE = 11;
    public static final int DOWNLOAD_STATUS_FAILED_UNKNOWN = 10;

    private static DownloadController sInstance;

    public static DownloadController getInstance(Context context) {
        setContext(context);

        if(sInstance == null) {
            sInstance = new DownloadController();
            DownloadService service = new DownloadService(getContext());
            service.removeInvalidDownloads();
        }

        return sInstance;
    }

    public List<Download> getDownloads(long filter) {
        DownloadService service = new DownloadService(getContext());

        return service.getDownloads();
    }

    public void updateDownload(String uuid, long lastPosition, long lastViewed, long expires, String title) {
        DownloadService service = new DownloadService(getContext());
        service.updateDownload(uuid, lastPosition, lastViewed, expires, title);
    }

    public Download startDownload(Download download) {
        DownloadService service = new DownloadService(getContext());
        return service.startDownload(download);
    }

    /**
     * Cancelling and deleting both end in DownloadService.deleteDownload, so for the service a
     * cancel is a delete.
     */
    public void cancelDownload(Download download) {
        DownloadService service = new DownloadService(getContext());
        service.deleteDownload(download);
    }

    public void deleteDownload(Download download) {
        cancelDownload(download);
    }

    public long getDownloadControllerVersion() {
        return 1;
    }
}
