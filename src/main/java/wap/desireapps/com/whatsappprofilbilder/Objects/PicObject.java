/*
 * Describes one picture from the server's image list. It is filled either through the
 * nine-argument constructor, as LoadAllPicturesThread does, or field by field through the setters.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, as the offline files ContentList.desire, Top250List.desire and NewcomerList.desire
 * hold lists of these. The category List it holds must then be serializable too, as ArrayList is.
 */
public class PicObject implements Serializable{
    String url;
    /**
     * Public and not set by either constructor, so it stays false until setSetIsSourceALink or
     * direct field access changes it.
     */
    public boolean setIsSourceALink = false;

    public int getNewcomerscore() {
        return newcomerscore;
    }

    public void setNewcomerscore(int newcomerscore) {
        this.newcomerscore = newcomerscore;
    }

    public int getTopscore() {
        return topscore;
    }

    public void setTopscore(int topscore) {
        this.topscore = topscore;
    }

    String picName;
    /**
     * Stored as the given list, not copied, so later changes to that list show here.
     */
    List<String> category;
    String text;
    int id;
    /**
     * Kept as text; LoadAllPicturesThread passes the server timestamp in the form yyyy-MM-dd
     * HH:mm:ss.
     */
    String date;
    boolean vip = false;
    /**
     * Both scores stay 0 when LoadAllPicturesThread finds the server value missing or not a whole
     * number.
     */
    int newcomerscore;
    int topscore;

    public PicObject() {
    }

    /**
     * Arguments come in a different order from the fields; LoadAllPicturesThread passes the
     * Imagepath value as url and the Source value as text.
     */
    public PicObject(int id,String url, String picName, List<String> category, String text,String date,boolean vip,int newcomer,int top) {
        this.url = url;
        this.picName = picName;
        this.category = category;
        this.text = text;
        this.id = id;
        this.date = date;
        this.vip = vip;
        this.newcomerscore = newcomer;
        this.topscore = top;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSetIsSourceALink() {
        return setIsSourceALink;
    }

    public void setSetIsSourceALink(boolean setIsSourceALink) {
        this.setIsSourceALink = setIsSourceALink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public List<String> getCategory() {
        return category;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }


}
