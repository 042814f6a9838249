/*
 * Records which pictures the user has seen in a Realm database named "SEEN_", keyed by picture id.
 * setPicObjSeen copies a PicObject's fields into a new row only when isPicObjSeen finds no row
 * with that id, so each id is stored at most once. getUnseenList filters a list against every
 * stored id. unseenExist keeps an async query open whose listener shows or hides the unseen
 * section of frag_main_2. Every method builds the same configuration, which deletes the database
 * instead of migrating when the schema changes, so seen records are lost then.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.Objects.RealmPicObject;

public class SeenStore {

    public static void setPicObjSeen(final PicObject ob){

        if(ob == null){
            return;
        }

        // The check opens and closes its own Realm before this method opens another for the write.
        if(!isPicObjSeen(ob)){
            Log.e("ADDED TO SEEN", "TO SEEN" + ob.getId());
            RealmConfiguration config = new RealmConfiguration.Builder().name("SEEN_").deleteRealmIfMigrationNeeded().build();
            Realm realm = Realm.getInstance(config);
            // createObject must run inside a transaction; the fields set after it are saved
            // together by commitTransaction.
            realm.beginTransaction();
            RealmPicObject rpo = realm.createObject(RealmPicObject.class);
            // Categories are kept as one comma-joined string.
            rpo.setCategory(StringUtils.join(ob.getCategory(),","));
            rpo.setPicName(ob.getPicName());
            rpo.setText(ob.getText());
            rpo.setUrl(ob.getUrl());
            rpo.setId(ob.getId());
            realm.commitTransaction();
            realm.close();
        }

    }

    public static boolean isPicObjSeen(final PicObject ob){

        if(ob == null){
            return false;
        }
        RealmConfiguration config = new RealmConfiguration.Builder().name("SEEN_").deleteRealmIfMigrationNeeded().build();
        Realm realm = Realm.getInstance(config);
        // Any row with a matching id counts as seen; the size is read before the Realm is closed.
        RealmResults<RealmPicObject> rpic = realm.where(RealmPicObject.class).equalTo("id", ob.getId()).findAll();
        boolean seen = rpic.size() > 0;
        Log.w("isPIC Seen", "SEEN?: " + String.valueOf(seen));
        realm.close();
        return seen;

    }


    public static ArrayList<PicObject> getUnseenList(ArrayList<PicObject> list){

        RealmConfiguration config = new RealmConfiguration.Builder().name("SEEN_").deleteRealmIfMigrationNeeded().build();
        Realm realm = Realm.getInstance(config);

        // A copy, so removals leave the caller's list intact and the inner loop can iterate list
        // while unseenList shrinks.
        ArrayList<PicObject> unseenList = new ArrayList<>(list);
        RealmResults<RealmPicObject> seenList = realm.where(RealmPicObject.class).findAll();

        for(RealmPicObject seen : seenList){
            for(PicObject unseen : list){

                // Ids are compared through their String.valueOf forms, so a match doesn't depend
                // on both id types being the same; remove drops the first equal element.
                if(String.valueOf(unseen.getId()).equals(String.valueOf(seen.getId()))){
                    unseenList.remove(unseen);
                }
            }
        }

        Log.w("OBJ SEEN", "Nr_: " + String.valueOf(list.size()) + " | " + unseenList.size());
        realm.close();
        return unseenList;

    }

    /**
     * Held so that the results and their listener live on until the next unseenExist closes them.
     */
    static Realm unseenRealm;
    static RealmResults<RealmPicObject> unseenResults;

    /**
     * Closing the previous Realm also ends the old results and their listener. The listener fires
     * when the async query loads and on later changes, and builds ThreadPoolAndBase.unseenList
     * only while it is null. The return is always true; the real answer arrives through the
     * listener.
     */
    public static boolean unseenExist(){
        RealmConfiguration config = new RealmConfiguration.Builder().name("SEEN_").deleteRealmIfMigrationNeeded().build();
        if (unseenRealm != null) {
            unseenRealm.close();
        }
        unseenRealm = Realm.getInstance(config);
        unseenResults = unseenRealm.where(RealmPicObject.class).findAllAsync();

        unseenResults.addChangeListener(new RealmChangeListener<RealmResults<RealmPicObject>>() {
            @Override
            public void onChange(RealmResults<RealmPicObject> realmPicObjects) {

                if(ThreadPoolAndBase.unseenList == null){
                    ThreadPoolAndBase.unseenList = ThreadPoolAndBase.createRandomUnseenWithCategories();
                }

                if(ThreadPoolAndBase.unseenList.size() == 0) {
                    frag_main_2.hideUnseen();
                } else {
                    frag_main_2.showUnseen();
                }
            }
        });

        return true;
    }



}
