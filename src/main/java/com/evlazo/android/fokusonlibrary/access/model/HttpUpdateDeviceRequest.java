/*
 * Describes this device for an update: boot image, caPlugins, device type, IP and MAC address,
 * serial number, firmware, model, name, build date and versions. Each field has only a setter, and
 * unset fields stay null.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Body of POST /auth/rs/device/updatedevice2: the device description.
 */
public class HttpUpdateDeviceRequest extends HttpBaseRequest {

    private String bootimage;
    /**
     * Null unless setCaPlugins is called with an instance of the inner class below.
     */
    private CaPlugins caPlugins;
    private String deviceType;
    private String ipAddress;
    private String mac;
    private String serialNo;
    private String firmwareVersion;
    private String model;
    private String name;
    private String buildDate;
    private String buildVersion;
    /**
     * Separate from firmwareVersion and buildVersion; each of the three version strings is set on
     * its own.
     */
    private String fokusOnVersion;

    public void setBootimage(String bootimage) {
        this.bootimage = bootimage;
    }

    public void setCaPlugins(CaPlugins caPlugins) {
        this.caPlugins = caPlugins;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setFokusOnVersion(String fokusOnVersion) {
        this.fokusOnVersion = fokusOnVersion;
    }

    /**
     * An inner, non-static class holding one ott value, so it is made from a request, as
     * request.new CaPlugins().
     */
    public class CaPlugins {
        private String ott;

        public void setOtt(String ott) {
            this.ott = ott;
        }
    }
}
