package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;

import java.util.Collections;
import java.util.List;

/** Asks for the custom properties that the app reads. */
public class HttpPropertyCustomRequest extends HttpBaseRequest {

    public List<String> getKeys() {
        return Collections.singletonList(SystemPropertyService.KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS);
    }
}
