// Stand-in for io.realm.RealmResults (Realm Java): Realm's native core cannot load on a JVM.
// A List of the stored objects a query found. Results of findAllAsync are (re)loaded on their
// looper and then tell their change listeners.
package io.realm;

import android.os.Handler;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private volatile List<E> objects;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    /** Set for results of findAllAsync: the looper their loads and listeners run on. */
    Handler handler;
    private boolean loaded;

    RealmResults(Realm realm, RealmQuery<E> query, List<E> objects) {
        this.realm = realm;
        this.query = query;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        realm.checkOpen();
        return objects.get(index);
    }

    @Override
    public int size() {
        realm.checkOpen();
        return objects.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
    }

    /** Deletes the found objects from the Realm; true when there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (objects.isEmpty()) {
            return false;
        }
        // Removed instances stay readable here; Realm Java invalidates deleted objects and throws
        // when they are accessed.
        realm.getStore().remove(objects);
        objects = new ArrayList<>();
        return true;
    }

    void reloadLater() {
        // Results of findAll and distinct have no handler and never reload, unlike Realm Java's
        // results on a looper thread, which update after each commit.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (realm.isClosed()) {
                    return;
                }
                List<E> fresh = query.run();
                if (loaded && sameObjects(fresh)) {
                    return;
                }
                loaded = true;
                objects = fresh;
                for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                    listener.onChange(RealmResults.this);
                }
            }
        });
    }

    private boolean sameObjects(List<E> fresh) {
        List<E> current = objects;
        if (current.size() != fresh.size()) {
            return false;
        }
        for (int i = 0; i < fresh.size(); i++) {
            if (current.get(i) != fresh.get(i)) {
                return false;
            }
        }
        return true;
    }
}
