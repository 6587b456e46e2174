/*
 * Holds the custom-property answer as one list of age levels, which Gson fills from the JSON key
 * named by the constant.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import com.evlazo.android.fokusonlibrary.service.SystemPropertyService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The custom properties, named by their keys. */
public class HttpPropertyCustomResponse {

    /**
     * Starts empty, so a missing key leaves an empty list rather than null.
     */
    @SerializedName(SystemPropertyService.KEY_CUSTOM_PROPERTY_AGERATING_AGELEVELS)
    private List<String> ageRatingAgeLevels = new ArrayList<>();

    public List<String> getAgeRatingAgeLevels() {
        return ageRatingAgeLevels;
    }
}
