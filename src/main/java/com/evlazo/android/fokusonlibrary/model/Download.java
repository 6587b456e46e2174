/*
 * Holds one download: ids, title, type and metadata, the origin, remote and local locations of the
 * asset and its image, the file name and extension, and numbers for duration, expiry, size, last
 * position, last view, progress and two statuses. It is a plain mutable bean with a getter and
 * setter per field and no checks, so any value, nulls and negatives included, is stored as given.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * A downloaded asset. The field names are the keys of its JSON form (DownloadTransformer);
 * downloadManagerStatus holds the DownloadManager state while a sync runs.
 */
public class Download {

    /**
     * id and uuid are both kept; nothing here ties one to the other or requires either to be set.
     */
    private String id;
    private String uuid;
    private String title;
    private String type;
    private String metadata;
    /**
     * originUrl, assetUrl and assetLocalPath are three separate strings; nothing in this class
     * keeps them consistent with each other.
     */
    private String originUrl;
    private String assetLocalPath;
    private String assetUrl;
    private String imageUrl;
    /**
     * The image has its own id, URL, asset URL and local path, parallel to the main asset's
     * location fields.
     */
    private String imageId;
    private String imageAssetLocalPath;
    private String imageAssetUrl;
    /**
     * extension and filename are stored apart; filename is not built from the extension here.
     */
    private String extension;
    private String filename;
    /**
     * These five longs carry no unit in this class; a new object holds 0 in each until set.
     */
    private long duration;
    private long expire;
    private long size;
    private long lastPosition;
    private long lastViewed;
    /**
     * No range check, so any int set as progress is kept, including negative values or values
     * above 100.
     */
    private int downloadProgress;
    /**
     * Kept apart from downloadManagerStatus, so the two statuses can hold different values at the
     * same time.
     */
    private int downloadStatus;
    private int downloadManagerStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getAssetLocalPath() {
        return assetLocalPath;
    }

    public void setAssetLocalPath(String assetLocalPath) {
        this.assetLocalPath = assetLocalPath;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageAssetLocalPath() {
        return imageAssetLocalPath;
    }

    public void setImageAssetLocalPath(String imageAssetLocalPath) {
        this.imageAssetLocalPath = imageAssetLocalPath;
    }

    public String getImageAssetUrl() {
        return imageAssetUrl;
    }

    public void setImageAssetUrl(String imageAssetUrl) {
        this.imageAssetUrl = imageAssetUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(long lastViewed) {
        this.lastViewed = lastViewed;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadManagerStatus() {
        return downloadManagerStatus;
    }

    public void setDownloadManagerStatus(int downloadManagerStatus) {
        this.downloadManagerStatus = downloadManagerStatus;
    }
}
