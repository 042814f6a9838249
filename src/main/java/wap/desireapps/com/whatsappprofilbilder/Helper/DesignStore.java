package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class DesignStore {

    public static Typeface getTypeFaces(Context c, String font) {
        Typeface font1 = Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
        switch (font) {
            case "geosans":
                font1 = Typeface.createFromAsset(c.getAssets(), "GeosansLight.ttf");
                break;
            case "roboto":
                font1 = Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
                break;
            case "cookie":
                font1 = Typeface.createFromAsset(c.getAssets(), "Cookie-Regular.ttf");
                break;

            case "londrina":
                font1 = Typeface.createFromAsset(c.getAssets(), "LondrinaSolid-Regular.otf");
                break;
        }
        return font1;
    }
}
