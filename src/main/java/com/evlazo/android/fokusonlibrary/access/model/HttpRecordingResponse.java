/*
 * Holds one customer recording: an outer long id and status, and a nested Recording with channel
 * and program ids, type, title, times, duration, padding and minimum age. Every field has only a
 * getter, so the object is read-only once filled.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.model.RecordingType;

/** One recording of the customer: the customer recording id and status, and the recording. */
public class HttpRecordingResponse {

    private long id;
    private String status;
    /**
     * The nested class below, not the model Recording; its id is a String while the outer id is a
     * long.
     */
    private Recording recording;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public Recording getRecording() {
        return recording;
    }

    public static class Recording {
        private String id;
        private long channelId;
        private long programId;
        private RecordingType recordingType;
        private String title;
        /**
         * Start, end and playable-from times stay strings here; nothing in this class parses them.
         */
        private String startTime;
        private String endTime;
        private String playableFrom;
        private long durationSeconds;
        /**
         * Early-start and late-finish spans in seconds; a fresh object holds 0 in both.
         */
        private long startEarlySeconds;
        private long finishLateSeconds;
        private int minimumAge;

        public String getId() {
            return id;
        }

        public long getChannelId() {
            return channelId;
        }

        public long getProgramId() {
            return programId;
        }

        public RecordingType getRecordingType() {
            return recordingType;
        }

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPlayableFrom() {
            return playableFrom;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }

        public long getStartEarlySeconds() {
            return startEarlySeconds;
        }

        public long getFinishLateSeconds() {
            return finishLateSeconds;
        }

        public int getMinimumAge() {
            return minimumAge;
        }
    }
}
