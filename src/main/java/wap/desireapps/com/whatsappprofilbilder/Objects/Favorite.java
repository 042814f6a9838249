package wap.desireapps.com.whatsappprofilbilder.Objects;

/**
 * Wraps one PicObject and keeps the reference it is given, without copying it.
 */
public class Favorite {

    PicObject picObj;

    public Favorite(PicObject picObj) {
        this.picObj = picObj;
    }

    public PicObject getPicObj() {
        return picObj;
    }

    public void setPicObj(PicObject picObj) {
        this.picObj = picObj;
    }
}
