/*
 * Stores a picture as a Realm record; unlike PicObject, it keeps the category as one String and
 * has no date, vip or score fields.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

import io.realm.RealmObject;

public class RealmPicObject extends RealmObject {

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    int id;

    String url;
    String picName;
    String category;
    String text;


    /**
     * Takes id first, then the four text fields in declaration order.
     */
    public RealmPicObject(int id, String url, String picName, String category, String text) {
        this.url = url;
        this.picName = picName;
        this.category = category;
        this.text = text;
        this.id = id;
    }

    /**
     * Realm requires this public no-argument constructor to rebuild records when it reads them.
     */
    public RealmPicObject() {

    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
