package dk.alririo.bmp.biclientupdate.models;

/**
 * Client information posted to the client update service. Gson writes the field names as keys.
 */
public class ClientInfoToSentModel {

    /**
     * Field names are the JSON keys. Renaming one changes what the server receives, and appversion
     * and bmpversion keep their lowercase spelling for that reason.
     */
    private String platform;
    private String appversion;
    private String bmpversion;
    private String deviceInfo;
    private String osVersion;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setBmpversion(String bmpversion) {
        this.bmpversion = bmpversion;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
