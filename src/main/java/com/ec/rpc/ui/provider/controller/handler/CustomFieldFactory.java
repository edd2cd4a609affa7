/*
 * Maps a custom-field type string to a new handler instance for distance, substitute or
 * translation, and returns null for any other type.
 */
package com.ec.rpc.ui.provider.controller.handler;

import com.ec.rpc.ui.provider.controller.Compute;

public class CustomFieldFactory {

    public static final String CUSTOM_FIELD_TYPE_DISTANCE = "geolocation:distance";
    public static final String CUSTOM_FIELD_TYPE_SUBSTITUTE = "substitute";
    public static final String CUSTOM_FIELD_TYPE_TRANSLATION = "translation";

    public static Compute getCustomFieldHandler(String type) {

        // Matching is exact and case-sensitive, so "Substitute" gets no handler.
        return type.equals(CUSTOM_FIELD_TYPE_DISTANCE) ? new ComputeDistance()
          : (type.equals(CUSTOM_FIELD_TYPE_SUBSTITUTE) ? new SubstituteVariables()
            : (type.equals(CUSTOM_FIELD_TYPE_TRANSLATION) ? new TranslateVariables() : null));
    }

}
