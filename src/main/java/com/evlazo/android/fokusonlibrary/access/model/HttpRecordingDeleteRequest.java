/*
 * A request to delete one recording, with a flag for deleting it immediately; both are plain
 * mutable fields.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.Recording;

public class HttpRecordingDeleteRequest extends HttpBaseRequest {

    /**
     * False until setDeleteImmediately(true) is called.
     */
    private boolean deleteImmediately;
    /**
     * Null until set.
     */
    private Recording recording;

    public boolean isDeleteImmediately() {
        return deleteImmediately;
    }

    public void setDeleteImmediately(boolean deleteImmediately) {
        this.deleteImmediately = deleteImmediately;
    }

    public Recording getRecording() {
        return recording;
    }

    public void setRecording(Recording recording) {
        this.recording = recording;
    }
}
