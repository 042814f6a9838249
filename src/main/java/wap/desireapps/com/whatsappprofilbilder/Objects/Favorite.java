/*
 * Carries one picture reference that the setter can swap, with no state of its own beyond it.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

/**
 * Wraps one PicObject.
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
