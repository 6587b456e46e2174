package com.evlazo.android.fokusonlibrary.access.model;

/** Nothing of this answer is read. */
public class HttpProfileActiveUpdateSettingResponse {
}
