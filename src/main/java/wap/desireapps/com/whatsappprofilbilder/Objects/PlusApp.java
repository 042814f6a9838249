/*
 * Plain value holder with no logic beyond storing and returning its seven text fields; nothing is
 * checked or converted, so colors and URLs stay exactly as given, null included.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

/**
 * Holds one app entry: names in two languages, a start and an end color, and an icon URL and an
 * app URL.
 */
public class PlusApp {

    String AppNameDE;
    String AppNameEN;
    String AppID;
    /**
     * Colors are held as strings, not as parsed color values.
     */
    String ColorStart;

    public String getAppURL() {
        return AppURL;
    }

    public void setAppURL(String appURL) {
        AppURL = appURL;
    }

    /**
     * Declared after getAppURL but filled by the constructor like the fields above.
     */
    String ColorEnd;
    String IconURL;
    String AppURL;

    /**
     * Parameter order matches the field order: German name, English name, ID, start color, end
     * color, icon URL, app URL.
     */
    public PlusApp(String appNameDE, String appNameEN, String appID, String colorStart, String colorEnd, String iconURL, String appURL) {
        AppNameDE = appNameDE;
        AppNameEN = appNameEN;
        AppID = appID;
        ColorStart = colorStart;
        ColorEnd = colorEnd;
        IconURL = iconURL;
        AppURL = appURL;
    }

    public String getAppNameDE() {
        return AppNameDE;
    }

    public void setAppNameDE(String appNameDE) {
        AppNameDE = appNameDE;
    }

    public String getAppNameEN() {
        return AppNameEN;
    }

    public void setAppNameEN(String appNameEN) {
        AppNameEN = appNameEN;
    }

    public String getAppID() {
        return AppID;
    }

    public void setAppID(String appID) {
        AppID = appID;
    }

    public String getColorStart() {
        return ColorStart;
    }

    public void setColorStart(String colorStart) {
        ColorStart = colorStart;
    }

    public String getColorEnd() {
        return ColorEnd;
    }

    public void setColorEnd(String colorEnd) {
        ColorEnd = colorEnd;
    }

    public String getIconURL() {
        return IconURL;
    }

    public void setIconURL(String iconURL) {
        IconURL = iconURL;
    }
}
