/*
 * Gives the content URI and the column list for the settings row.
 */
package com.evlazo.android.fokusonlibrary.access.model;

import android.net.Uri;

import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;

/**
 * The single settings row.
 */
public class ContentProviderContractSetting {

    public static final Uri CONTENT_URI = Uri.parse("content://" + FokusOnContentProvider.AUTHORITY + "/setting");

    /**
     * Names that differ only in case, such as portal_client_URL and portal_client_url_modified,
     * are spelled exactly as stored. Position-based readers depend on this order.
     */
    public static final String[] SETTING_PROJECTION = {
            "_id", "first_run", "active_userid", "appversion", "portal_client_URL",
            "portal_client_subpage", "drm_cas_url", "drm_cas_id", "fo_player_version",
            "mac_address", "drm_cas_port", "autologin", "rendering_method",
            "show_player_streaming_info", "fokuson_version", "decoder_video", "decoder_audio",
            "redirect_router_url", "portal_client_url_modified", "settings_modified",
            "chromecast_id", "native_ui_language"
    };
}
