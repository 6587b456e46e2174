/*
 * Holds the app's settings as one mutable bean whose values are filled in by callers. No method
 * computes, checks or persists anything. Modification state is tracked by two plain flags,
 * portalClientUrlModified and settingsModified, which no other setter ever changes. The active
 * user is referenced by id rather than held as an object.
 */
package com.evlazo.android.fokusonlibrary.model;

/**
 * The app settings: the stored setting row, completed by SettingService from the app's string
 * resources. The flags from allowMobileNetworkAccess on come from the resources only.
 */
public class Setting {

    private long id;
    /**
     * False on a new instance, as there is no initializer, so whatever marks a first run must set
     * it explicitly.
     */
    private boolean firstRun;
    /**
     * The setting row's link to the active User; UserTransformer treats a non-null active_userid
     * in the joined row as marking that user active.
     */
    private long activeUserId;
    /**
     * Text version, kept apart from the numeric fokusOnVersion; the class neither parses this one
     * nor compares the two.
     */
    private String version;
    /**
     * Changing this through its setter leaves portalClientUrlModified untouched, so a caller that
     * edits the URL must also set that flag if the change is to be seen.
     */
    private String portalClientUrl;
    private String portalClientSubPage;
    private String drmCasUrl;
    private String drmCasId;
    /**
     * Plain int with no range check, 0 until set.
     */
    private int drmCasPort;
    private String foMediaPlayerVersion;
    private String macAddress;
    private boolean automaticLogin;
    /**
     * No default value, so it is null until set and readers must handle that case.
     */
    private RenderingMethod renderingMethod;
    private boolean showMediaPlayerStreamingInfo;
    private long fokusOnVersion;
    /**
     * Both decoder values are stored as raw ints without validation; the class gives them no
     * meaning of its own.
     */
    private int foMediaPlayerVideoDecoder;
    private int foMediaPlayerAudioDecoder;
    /**
     * Stored separately from portalClientUrl; setting one does not change the other.
     */
    private String redirectRouterUrl;
    private boolean portalClientUrlModified;
    /**
     * Like portalClientUrlModified, changed only by its own setter and never as a side effect of
     * setting another field.
     */
    private boolean settingsModified;
    private String chromecastId;
    private String nativeUIlangauage;
    /**
     * This and the flags below start false on a new instance, so a setting that was never
     * completed reads each of them as off.
     */
    private boolean allowMobileNetworkAccess;
    private boolean npvrEnabledInApp;
    /**
     * Kept apart from npvrEnabledInApp; neither setter affects the other flag.
     */
    private boolean npvrPlaybackEnabled;
    private boolean parentalLocksEnabled;
    private boolean showFairWarningEnabledInApp;
    private boolean automaticSubtitleSelectionEnabled;
    private boolean subtitlesEnabled;
    private boolean favoritesEnabled;
    private boolean widgetPortalCallbackClosedCaptionEnabled;
    private boolean widgetPortalCallbackSubtitlesEnabled;
    private boolean vodEnabledInApp;
    private boolean deviceModelSubtypeDetection;

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public long getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(long activeUserId) {
        this.activeUserId = activeUserId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPortalClientUrl() {
        return portalClientUrl;
    }

    public void setPortalClientUrl(String portalClientUrl) {
        this.portalClientUrl = portalClientUrl;
    }

    public String getPortalClientSubPage() {
        return portalClientSubPage;
    }

    public void setPortalClientSubPage(String portalClientSubPage) {
        this.portalClientSubPage = portalClientSubPage;
    }

    public String getDrmCasUrl() {
        return drmCasUrl;
    }

    public void setDrmCasUrl(String drmCasUrl) {
        this.drmCasUrl = drmCasUrl;
    }

    public String getDrmCasId() {
        return drmCasId;
    }

    public void setDrmCasId(String drmCasId) {
        this.drmCasId = drmCasId;
    }

    public int getDrmCasPort() {
        return drmCasPort;
    }

    public void setDrmCasPort(int drmCasPort) {
        this.drmCasPort = drmCasPort;
    }

    public String getFoMediaPlayerVersion() {
        return foMediaPlayerVersion;
    }

    public void setFoMediaPlayerVersion(String foMediaPlayerVersion) {
        this.foMediaPlayerVersion = foMediaPlayerVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public void setAutomaticLogin(boolean automaticLogin) {
        this.automaticLogin = automaticLogin;
    }

    public RenderingMethod getRenderingMethod() {
        return renderingMethod;
    }

    public void setRenderingMethod(RenderingMethod renderingMethod) {
        this.renderingMethod = renderingMethod;
    }

    public boolean isShowMediaPlayerStreamingInfo() {
        return showMediaPlayerStreamingInfo;
    }

    public void setShowMediaPlayerStreamingInfo(boolean showMediaPlayerStreamingInfo) {
        this.showMediaPlayerStreamingInfo = showMediaPlayerStreamingInfo;
    }

    public long getFokusOnVersion() {
        return fokusOnVersion;
    }

    public void setFokusOnVersion(long fokusOnVersion) {
        this.fokusOnVersion = fokusOnVersion;
    }

    public int getFoMediaPlayerVideoDecoder() {
        return foMediaPlayerVideoDecoder;
    }

    public void setFoMediaPlayerVideoDecoder(int foMediaPlayerVideoDecoder) {
        this.foMediaPlayerVideoDecoder = foMediaPlayerVideoDecoder;
    }

    public int getFoMediaPlayerAudioDecoder() {
        return foMediaPlayerAudioDecoder;
    }

    public void setFoMediaPlayerAudioDecoder(int foMediaPlayerAudioDecoder) {
        this.foMediaPlayerAudioDecoder = foMediaPlayerAudioDecoder;
    }

    public String getRedirectRouterUrl() {
        return redirectRouterUrl;
    }

    public void setRedirectRouterUrl(String redirectRouterUrl) {
        this.redirectRouterUrl = redirectRouterUrl;
    }

    public boolean isPortalClientUrlModified() {
        return portalClientUrlModified;
    }

    public void setPortalClientUrlModified(boolean portalClientUrlModified) {
        this.portalClientUrlModified = portalClientUrlModified;
    }

    public boolean isSettingsModified() {
        return settingsModified;
    }

    public void setSettingsModified(boolean settingsModified) {
        this.settingsModified = settingsModified;
    }

    public String getChromecastId() {
        return chromecastId;
    }

    public void setChromecastId(String chromecastId) {
        this.chromecastId = chromecastId;
    }

    public String getNativeUIlangauage() {
        return nativeUIlangauage;
    }

    public void setNativeUIlangauage(String nativeUIlangauage) {
        this.nativeUIlangauage = nativeUIlangauage;
    }

    public void setAllowMobileNetworkAccess(boolean allowMobileNetworkAccess) {
        this.allowMobileNetworkAccess = allowMobileNetworkAccess;
    }

    public boolean isNpvrEnabledInApp() {
        return npvrEnabledInApp;
    }

    public void setNpvrEnabledInApp(boolean npvrEnabledInApp) {
        this.npvrEnabledInApp = npvrEnabledInApp;
    }

    public void setNpvrPlaybackEnabled(boolean npvrPlaybackEnabled) {
        this.npvrPlaybackEnabled = npvrPlaybackEnabled;
    }

    public void setParentalLocksEnabled(boolean parentalLocksEnabled) {
        this.parentalLocksEnabled = parentalLocksEnabled;
    }

    public void setShowFairWarningEnabledInApp(boolean showFairWarningEnabledInApp) {
        this.showFairWarningEnabledInApp = showFairWarningEnabledInApp;
    }

    public void setAutomaticSubtitleSelectionEnabled(boolean automaticSubtitleSelectionEnabled) {
        this.automaticSubtitleSelectionEnabled = automaticSubtitleSelectionEnabled;
    }

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        this.subtitlesEnabled = subtitlesEnabled;
    }

    public void setFavoritesEnabled(boolean favoritesEnabled) {
        this.favoritesEnabled = favoritesEnabled;
    }

    public void setWidgetPortalCallbackClosedCaptionEnabled(boolean widgetPortalCallbackClosedCaptionEnabled) {
        this.widgetPortalCallbackClosedCaptionEnabled = widgetPortalCallbackClosedCaptionEnabled;
    }

    public void setWidgetPortalCallbackSubtitlesEnabled(boolean widgetPortalCallbackSubtitlesEnabled) {
        this.widgetPortalCallbackSubtitlesEnabled = widgetPortalCallbackSubtitlesEnabled;
    }

    public boolean isVodEnabledInApp() {
        return vodEnabledInApp;
    }

    public void setVodEnabledInApp(boolean vodEnabledInApp) {
        this.vodEnabledInApp = vodEnabledInApp;
    }

    public boolean isDeviceModelSubtypeDetection() {
        return deviceModelSubtypeDetection;
    }

    public void setDeviceModelSubtypeDetection(boolean deviceModelSubtypeDetection) {
        this.deviceModelSubtypeDetection = deviceModelSubtypeDetection;
    }
}
