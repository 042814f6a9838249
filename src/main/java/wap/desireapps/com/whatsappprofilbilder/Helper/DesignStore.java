/*
 * Maps a short font name to a Typeface loaded from the app's assets, and falls back to
 * Roboto-Light for any other name.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class DesignStore {

    public static Typeface getTypeFaces(Context c, String font) {
        Typeface typeface = Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
        // font must not be null, because a switch on a null String throws NullPointerException.
        switch (font) {
            case "geosans":
                typeface = Typeface.createFromAsset(c.getAssets(), "GeosansLight.ttf");
                break;
            case "roboto":
                typeface = Typeface.createFromAsset(c.getAssets(), "Roboto-Light.ttf");
                break;
            case "cookie":
                typeface = Typeface.createFromAsset(c.getAssets(), "Cookie-Regular.ttf");
                break;

            case "londrina":
                typeface = Typeface.createFromAsset(c.getAssets(), "LondrinaSolid-Regular.otf");
                break;
        }
        return typeface;
    }
}
