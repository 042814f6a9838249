/*
 * Keeps small flags and lists in separate named Realm files: FAV_ for favourite pictures,
 * CAT_KNOWN and CAT_ for category IDs, AD_ for the ad switch and NEWCOMER_TEMP for the last stored
 * newcomer IDs. Every method opens its own Realm instance, does its reads or one write
 * transaction, and closes it again, so no instance or object outlives a call. RealmPicObject and
 * Category serve as plain records, often with only the ID set, and several checks only ask whether
 * any matching row exists.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import wap.desireapps.com.whatsappprofilbilder.Objects.Category;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.Objects.RealmPicObject;

public class FavoriteStore {


/**
 * Does not look for an existing row, so adding the same picture twice stores two rows;
 * getFavorites merges them with distinct, and removePicFromFavorites deletes them all.
 */
public static void addPicToFavorites(PicObject pi) {
    Realm realm;
    realm    =Realm.getInstance(new RealmConfiguration.Builder().name("FAV_").build());

    realm.beginTransaction();
    RealmPicObject obj = realm.createObject(RealmPicObject.class);
    // The category list is stored as one comma-joined string, so only names without commas come
    // back whole when getFavorites splits it again.
    obj.setCategory(StringUtils.join(pi.getCategory(), ","));
    obj.setPicName(pi.getPicName());
    obj.setText(pi.getText());
    obj.setUrl(pi.getUrl());
    obj.setId(pi.getId());
    realm.commitTransaction();
    realm.close();
    // The counter update runs after the transaction is committed and the instance is closed.
    ThreadPoolAndBase.incrementFavCounter(pi.getId());
}


    public static boolean removePicFromFavorites(PicObject p) {
        Realm realm;
        RealmResults<RealmPicObject> results1;
        realm    =Realm.getInstance(new RealmConfiguration.Builder().name("FAV_").build());
        realm.beginTransaction();
        results1 = realm.where(RealmPicObject.class)
                .equalTo("id",p.getId())
                .findAll();
        // Deletes every row with this ID and reports whether any row was deleted.
        boolean success = results1.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        return  success;
    }


    public static ArrayList<PicObject> getFavorites() {
        RealmResults<RealmPicObject> results;
        RealmConfiguration config = new RealmConfiguration.Builder().name("FAV_").build();
        Realm                        realm;
        realm = Realm.getInstance(config);
        RealmQuery<RealmPicObject> query = realm.where(RealmPicObject.class);
        // Execute the query:
        results = query.distinct("id");
        ArrayList<PicObject> favs = new ArrayList<>();
        // Rebuilds each picture with a fixed image base URL; an empty stored category string
        // becomes a one-element list that holds an empty string.
        for (RealmPicObject pic : results)
            favs.add(new PicObject(pic.getId(), "http://server.example/apps/APP_PATH_KEY/wap/Images/", pic.getPicName(), Arrays.asList(pic.getCategory().split(",")), pic.getText(), pic.getUrl(), false, 0, 0));
        realm.close();
        return favs;
    }

    public static boolean isPicFavorite(PicObject p) {
        RealmResults<RealmPicObject> results;
        RealmConfiguration config = new RealmConfiguration.Builder().name("FAV_").build();
        Realm                        realm;
        realm = Realm.getInstance(config);
        RealmQuery<RealmPicObject> query = realm.where(RealmPicObject.class).equalTo("id", p.getId());
        // Execute the query:
        results = query.findAll();
        boolean favorite = results.size() > 0;
        realm.close();
        return favorite;
    }

    public static int getFavoritesByCategory(String cat) {
        RealmQuery<RealmPicObject> query;
        RealmConfiguration config = new RealmConfiguration.Builder().name("FAV_").build();
        Realm realm    = Realm.getInstance(config);
        query = realm.where(RealmPicObject.class);

        query.contains("category", cat);

        // Execute the query. "category" joins the names with commas, so a name that is only
        // part of another one matches too; only whole names are counted.
        RealmResults<RealmPicObject> result = query.findAll();
        int count = 0;
        for (RealmPicObject pic : result) {
            // For example, with cat "Love" a stored "Lovely,Fun" passes the contains filter but
            // splits into Lovely and Fun, so it is not counted.
            if (Arrays.asList(pic.getCategory().split(",")).contains(cat)) {
                count++;
            }
        }
        realm.close();
        return count;
    }


    /**
     * Unlike addCategoryToList there is no duplicate check here, which does not change
     * isCategoryKnow, since that only tests whether any row exists.
     */
    public static void addCategoryToKnown(int i) {

        Realm realm;
        realm    =Realm.getInstance(new RealmConfiguration.Builder().name("CAT_KNOWN").build());

        realm.beginTransaction();
        RealmPicObject obj = realm.createObject(RealmPicObject.class);
        obj.setId(i);
        realm.commitTransaction();
        realm.close();
    }

    public static boolean isCategoryKnow(int id) {
        Realm realm   = Realm.getInstance(new RealmConfiguration.Builder().name("CAT_KNOWN").build());

        RealmQuery<RealmPicObject> query = realm.where(RealmPicObject.class).equalTo("id", id);
        // Execute the query:
        RealmResults<RealmPicObject> results = query.findAll();
        boolean known = results.size() > 0;
        realm.close();
        return known;
    }



        public static void addCategoryToList(int i) {
            // isCatinList opens and closes its own instance before this write, which keeps one row
            // per ID.
            if (!isCatinList(i)) {
            Realm realm;
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("CAT_").build());

            realm.beginTransaction();
            Category obj = realm.createObject(Category.class);
            obj.setID(i);
            realm.commitTransaction();
            realm.close();
        }
    }

        public static void removeCategoryFromList(int i) {
            RealmResults<Category> results1;
            Realm                         realm;
            realm = Realm.getInstance(new RealmConfiguration.Builder().name("CAT_").build());
            realm.beginTransaction();
            results1 = realm.where(Category.class)
                    .equalTo("ID", i)
                    .findAll();
            results1.deleteAllFromRealm();
            realm.commitTransaction();
            realm.close();
        }

    public static boolean isCatinList(int cat) {
        RealmResults<Category> results;
        Realm                  realm;
        realm = Realm.getInstance(new RealmConfiguration.Builder().name("CAT_").build());
        RealmQuery<Category> query = realm.where(Category.class).equalTo("ID", cat);
        results = query.findAll();
        boolean inList = results.size() > 0;
        realm.close();
        return inList;
    }

    public static void disableAds() {
        Realm realm;
        realm    =Realm.getInstance(new RealmConfiguration.Builder().name("AD_").build());
        realm.beginTransaction();
        // An empty Category row is the marker: any row at all means ads are off, repeated calls
        // add more rows, and enableAds removes them all.
        realm.createObject(Category.class);
        realm.commitTransaction();
        realm.close();
    }

    public static boolean isAdDisabled() {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("AD_").build());

        RealmQuery<Category>  query = realm.where(Category.class);
        // Execute the query:
        RealmResults<Category> results = query.findAll();
        boolean disabled = results.size() > 0;
        realm.close();
        return disabled;
    }

    public static void addNewComerTemp(int id) {

        Realm realm;
        realm    =Realm.getInstance(new RealmConfiguration.Builder().name("NEWCOMER_TEMP").build());
        realm.beginTransaction();
        RealmPicObject obj = realm.createObject(RealmPicObject.class);
        obj.setId(id);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * An empty store returns true without saving anything, so the IDs have to be put in through
     * addNewComerTemp first. Otherwise the list counts as new only when some stored ID is missing
     * from ids: stored {1,2} with ids [1,2,3] gives false, while ids [2,3] lack 1, so the store is
     * rewritten to {2,3} and true is returned.
     */
    public static boolean isNewComerListNew(ArrayList<Integer> ids) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("NEWCOMER_TEMP").build());
        RealmQuery<RealmPicObject> query = realm.where(RealmPicObject.class);
        // Execute the query:
        RealmResults<RealmPicObject> results = query.findAll();
        if (results.size()==0) {
            realm.close();
            return true;
        } else {
            for (RealmPicObject stored:results) {
                    if (!ids.contains(stored.getId()))  {
                       realm.beginTransaction();
                       // deleteAll empties every class in this Realm file, and the method returns
                       // right after the rewrite, so the loop never goes on over the deleted
                       // results.
                       realm.deleteAll();
                       for (Integer i : ids) {
                           realm.createObject(RealmPicObject.class).setId(i);
                       }
                        realm.commitTransaction();
                        realm.close();
                        return true;
                    }


            }
            realm.close();
            return false;
        }
    }

    public static void enableAds() {
        Realm realm;
        realm    =Realm.getInstance(new RealmConfiguration.Builder().name("AD_").build());
        realm.beginTransaction();
        // Clears every marker row added by disableAds, so isAdDisabled reads false afterwards.
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }
}
