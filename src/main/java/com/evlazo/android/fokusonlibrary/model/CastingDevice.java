package com.evlazo.android.fokusonlibrary.model;

/**
 * A device that the app can cast to (sent to the portal as JSON).
 */
public class CastingDevice {
}
