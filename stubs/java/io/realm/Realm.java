// Stand-in for io.realm.Realm (Realm Java): Realm's native core cannot load on a JVM.
// A plain store kept in memory per configuration (per Realm file path). createObject really adds
// an instance of the model class, queries read the stored instances, deletes remove them. Results
// of findAllAsync are loaded on the looper of the calling thread and reloaded after each commit
// that changes them; their change listeners are called there. Each getInstance is an instance of
// its own; once closed, it and its results can't be used, and its async results stay as they are.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    static Context applicationContext;

    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (STORES) {
            // Only the path picks the store; Realm Java throws IllegalArgumentException when a
            // configuration for an already open file differs from the first, but configurations
            // are never compared here.
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
            return new Realm(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    /**
     * Unlike Realm Java, whose commitTransaction throws on a closed instance, this stub does not
     * check whether the instance is closed.
     */
    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        store.changed();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
        store.add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void close() {
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * Only the closed flag is checked; Realm Java also throws when an instance is used from a
     * thread other than the one that opened it.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void deleteAll() {
        checkInTransaction();
        store.clear();
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    Store getStore() {
        return store;
    }

    /** The objects of one Realm file, by model class, and the async results that watch them. */
    static class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        private final List<RealmResults<?>> watched = new ArrayList<>();

        synchronized void add(RealmObject object) {
            List<RealmObject> list = objects.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                objects.put(object.getClass(), list);
            }
            list.add(object);
        }

        synchronized List<RealmObject> snapshot(Class<?> clazz) {
            List<RealmObject> list = objects.get(clazz);
            return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
        }

        synchronized void remove(List<?> toRemove) {
            for (List<RealmObject> list : objects.values()) {
                for (Object o : toRemove) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == o) {
                            list.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        synchronized void clear() {
            objects.clear();
        }

        synchronized void watch(RealmResults<?> results) {
            watched.add(results);
        }

        void changed() {
            List<RealmResults<?>> copy;
            synchronized (this) {
                copy = new ArrayList<>(watched);
            }
            for (RealmResults<?> results : copy) {
                results.reloadLater();
            }
        }
    }
}
