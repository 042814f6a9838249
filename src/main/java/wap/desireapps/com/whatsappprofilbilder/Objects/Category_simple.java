/*
 * Holds one category's id, name, url, sort value and colour, fixed at construction and read only
 * through getters. As it is Serializable with no declared version id, changing its fields changes
 * the serialized form, so files written before may no longer load.
 */
package wap.desireapps.com.whatsappprofilbilder.Objects;

import java.io.Serializable;

/**
 * A category of the index as the server sends it (getCategories.php). Serializable, because the
 * offline index file IndexList.desire holds a HashMap of these.
 */
public class Category_simple implements Serializable {

    int ID;
    String name;
    String url;
    int sortvalue;
    String color;

    public Category_simple(int id, String name, String url, int sortvalue, String color) {
        this.ID = id;
        this.name = name;
        this.url = url;
        this.sortvalue = sortvalue;
        this.color = color;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getSortvalue() {
        return sortvalue;
    }

    public String getColor() {
        return color;
    }
}
