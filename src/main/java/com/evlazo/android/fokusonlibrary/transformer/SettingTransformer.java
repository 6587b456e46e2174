/*
 * Converts the application settings record between the Setting model and a row of a settings
 * table. settingToContentValues flattens each field into a named column, with booleans stored as 1
 * or 0 and the rendering method stored as its enum name. cursorToSetting reverses this from the
 * first row of a cursor and uses getRenderingMethod to turn the stored name back into an enum
 * value. Column names are repeated as literals in both directions, so a column change must be made
 * in both.
 */
package com.evlazo.android.fokusonlibrary.transformer;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;

public class SettingTransformer {

    /**
     * The _id column is not put, so these values carry no row key; it is only read in
     * cursorToSetting.
     */
    public ContentValues settingToContentValues(Setting setting) {
        
        ContentValues contentValues = new ContentValues();
                
        contentValues.put("appversion", setting.getVersion());
        contentValues.put("first_run", setting.isFirstRun() ? 1 : 0);
        contentValues.put("active_userid", setting.getActiveUserId()); 
        contentValues.put("portal_client_URL", setting.getPortalClientUrl());
        contentValues.put("portal_client_subpage", setting.getPortalClientSubPage());
        contentValues.put("autologin", setting.isAutomaticLogin() ? 1 : 0);
        contentValues.put("drm_cas_id", setting.getDrmCasId());
        contentValues.put("drm_cas_url", setting.getDrmCasUrl());
        contentValues.put("drm_cas_port", setting.getDrmCasPort());
        contentValues.put("fo_player_version", setting.getFoMediaPlayerVersion());
        contentValues.put("mac_address", setting.getMacAddress());
        // Stored as name(), the exact constant name, which RenderingMethod.valueOf matches
        // case-sensitively when the row is read back.
        contentValues.put("rendering_method", setting.getRenderingMethod().name());
        contentValues.put("show_player_streaming_info", setting.isShowMediaPlayerStreamingInfo() ? 1 : 0);
        contentValues.put("fokuson_version", setting.getFokusOnVersion());
        contentValues.put("decoder_video", setting.getFoMediaPlayerVideoDecoder());
        contentValues.put("decoder_audio", setting.getFoMediaPlayerAudioDecoder());
        contentValues.put("redirect_router_url", setting.getRedirectRouterUrl());
        contentValues.put("portal_client_url_modified", setting.isPortalClientUrlModified() ? 1 : 0 );
        contentValues.put("settings_modified", setting.isSettingsModified() ? 1 : 0 );
        contentValues.put("chromecast_id", setting.getChromecastId() );
        contentValues.put("native_ui_language", setting.getNativeUIlangauage() );
        
        return contentValues;
    }
    
    /**
     * Unlike the other readers here, this method positions the cursor itself with moveToFirst, so
     * only the first row is used and any further rows are ignored.
     */
    public Setting cursorToSetting(Cursor c){

        Setting setting = new Setting();

        // A null or empty cursor throws a NullPointerException with a message instead of producing
        // a default Setting.
        if (c == null || !c.moveToFirst()) {
            throw new NullPointerException("Cursor for setting is null or empty");
        }
        
        setting.setId(c.getLong(c.getColumnIndex("_id")));
        // Boolean columns hold 1 or 0; any other value reads as false.
        setting.setFirstRun(c.getInt(c.getColumnIndex("first_run")) == 1);
        setting.setActiveUserId(c.getLong(c.getColumnIndex("active_userid")));
        setting.setVersion(c.getString(c.getColumnIndex("appversion")));
        setting.setPortalClientUrl(c.getString(c.getColumnIndex("portal_client_URL")));
        setting.setPortalClientSubPage(c.getString(c.getColumnIndex("portal_client_subpage")));
        setting.setDrmCasUrl(c.getString(c.getColumnIndex("drm_cas_url")));
        setting.setDrmCasId(c.getString(c.getColumnIndex("drm_cas_id")));
        setting.setFoMediaPlayerVersion(c.getString(c.getColumnIndex("fo_player_version")));
        setting.setMacAddress(c.getString(c.getColumnIndex("mac_address")));
        // drm_cas_port is read with getInt, so the stored port has to fit in an int.
        setting.setDrmCasPort(c.getInt(c.getColumnIndex("drm_cas_port")));
        setting.setAutomaticLogin(c.getInt(c.getColumnIndex("autologin")) == 1);
        setting.setRenderingMethod(getRenderingMethod(c.getString(c.getColumnIndex("rendering_method"))));
        setting.setShowMediaPlayerStreamingInfo(c.getInt(c.getColumnIndex("show_player_streaming_info")) == 1);
        setting.setFokusOnVersion(c.getLong(c.getColumnIndex("fokuson_version")));
        setting.setFoMediaPlayerVideoDecoder(c.getInt(c.getColumnIndex("decoder_video")));
        setting.setFoMediaPlayerAudioDecoder(c.getInt(c.getColumnIndex("decoder_audio")));
        setting.setRedirectRouterUrl(c.getString(c.getColumnIndex("redirect_router_url")));
        setting.setPortalClientUrlModified(c.getInt(c.getColumnIndex("portal_client_url_modified")) == 1);
        setting.setSettingsModified(c.getInt(c.getColumnIndex("settings_modified")) == 1);
        setting.setChromecastId(c.getString(c.getColumnIndex("chromecast_id")));
        setting.setNativeUIlangauage(c.getString(c.getColumnIndex("native_ui_language")));
        
        return setting;
    }

    /**
     * valueOf throws NullPointerException for a null name and IllegalArgumentException for a name
     * that matches no constant. The broad catch covers both.
     */
    private RenderingMethod getRenderingMethod(String name) {
        RenderingMethod returnRenderingMethod = null;

        try {
            returnRenderingMethod = RenderingMethod.valueOf(name);
        } catch(Exception e){
            // unknown or missing name yields null
        }

        return returnRenderingMethod;
    }
}
