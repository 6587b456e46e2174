package com.evlazo.android.fokusonlibrary.access.model;

/** One entry of GET /auth/rs/recordings/{id}/play; the lease header is read on the first. */
public class HttpPlaybackInfoRecordingResponse extends HttpBaseResponse {

    private String asset;
    private Format format;
    private String url;

    public String getAsset() {
        return asset;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public static class Format {
        private String name;

        public String getName() {
            return name;
        }
    }
}
