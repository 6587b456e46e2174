/*
 * Seven schedule states for a recording, SUCCESS and UNKNOWN among them.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum RecordingScheduleState {
    SUCCESS, UNKNOWN, CHANNEL_NOT_RECORDABLE, PROGRAM_NOT_RECORDABLE, PROGRAM_NOT_ON_CHANNEL, PROGRAM_NOT_FOUND, CHANNEL_NOT_FOUND
}
