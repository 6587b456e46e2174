/*
 * Holds the system-property answer: one flag, which Gson reads from the JSON key named by the
 * parental-lock constant.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;
import com.google.gson.annotations.SerializedName;

/** The system properties, named by their keys. */
public class HttpPropertySystemResponse {

    /**
     * A primitive, so a missing key leaves it false.
     */
    @SerializedName(SystemPropertyService.KEY_SYSTEM_PROPERTY_CUSTOMER_CAN_OVERWRITE_PARENTAL_LOCK)
    private boolean customerCanOverwriteParentalLock;

    public boolean isCustomerCanOverwriteParentalLock() {
        return customerCanOverwriteParentalLock;
    }
}
