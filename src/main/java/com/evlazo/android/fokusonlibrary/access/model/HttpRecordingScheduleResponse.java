package com.evlazo.android.fokusonlibrary.access.model;

/** Only the headers are read. */
public class HttpRecordingScheduleResponse extends HttpBaseResponse {
}
