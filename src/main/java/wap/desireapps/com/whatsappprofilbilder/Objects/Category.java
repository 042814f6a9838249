/*
 * Holds one category as a Realm-stored record, set either all at once through the four-argument
 * constructor or field by field through the setters; sortvalue is a plain int with no range check.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

import io.realm.RealmObject;

public class Category extends RealmObject {

    int ID;

    String url;
    String name;
    int sortvalue;

    public int getSortvalue() {
        return sortvalue;
    }

    public void setSortvalue(int sortvalue) {
        this.sortvalue = sortvalue;
    }

    public int getID() {

        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Category(int id,String name, String url,int sortvalue) {
        this.name = name;
        this.ID= id;
        this.url = url;
        this.sortvalue = sortvalue;
    }

    /**
     * Realm needs a public no-argument constructor to build instances when it reads stored
     * records.
     */
    public Category() {

    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {

        this.name = name;

    }
}
