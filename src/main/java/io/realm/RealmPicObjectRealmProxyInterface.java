/*
 * Declares a getter and a setter for each of five fields of a Realm pic object: category, id,
 * picName, text and url.
 */
package io.realm;

public interface RealmPicObjectRealmProxyInterface {
    public String realmGet$category();
    public int realmGet$id();
    public String realmGet$picName();
    public String realmGet$text();
    public String realmGet$url();
    public void realmSet$category(String value);
    public void realmSet$id(int value);
    public void realmSet$picName(String value);
    public void realmSet$text(String value);
    public void realmSet$url(String value);
}
