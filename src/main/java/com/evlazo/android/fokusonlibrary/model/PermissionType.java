/*
 * Permission outcomes: granted, request it, or request it with a rationale.
 */
package com.evlazo.android.fokusonlibrary.model;

public enum PermissionType {
    GRANTED, REQUEST_PERMISSION, REQUEST_PERMISSION_RATIONALE
}
