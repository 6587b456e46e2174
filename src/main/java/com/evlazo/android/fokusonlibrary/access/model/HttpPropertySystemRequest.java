package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;

import java.util.Collections;
import java.util.List;

/** Asks for the system properties that the app reads. */
public class HttpPropertySystemRequest extends HttpBaseRequest {

    public List<String> getKeys() {
        return Collections.singletonList(SystemPropertyService.KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK);
    }
}
