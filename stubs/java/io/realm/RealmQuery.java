// Stand-in for io.realm.RealmQuery (Realm Java): Realm's native core cannot load on a JVM.
// Conditions narrow the query object itself (as Realm's do), and are applied to the objects of the
// in-memory store when the query is run. Fields are read by reflection on the model class's
// declared fields, by the names given here.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(RealmObject object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        final Field field = field(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmObject object) {
                // Objects.equals needs the field to hold an Integer, so long or short fields never
                // match; Realm Java compares any integer field by value.
                return Objects.equals(read(field, object), value);
            }
        });
        return this;
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        final Field field = field(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(RealmObject object) {
                Object fieldValue = read(field, object);
                // Any field type is read through toString here; Realm Java accepts only String
                // fields and throws for others.
                return fieldValue != null && value != null && fieldValue.toString().contains(value);
            }
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, run());
    }

    /** Objects with the same value in fieldName after the first one are left out. */
    public RealmResults<E> distinct(String fieldName) {
        Field field = field(fieldName);
        Set<Object> seen = new HashSet<>();
        List<E> distinct = new ArrayList<>();
        for (E object : run()) {
            if (seen.add(read(field, object))) {
                distinct.add(object);
            }
        }
        return new RealmResults<>(realm, this, distinct);
    }

    /**
     * Returns empty results that are loaded later on the calling thread's looper (the main looper
     * when the thread has none); their change listeners are called then and after each commit to
     * this Realm that changes them.
     */
    public RealmResults<E> findAllAsync() {
        // A thread without a looper falls back to the main looper here; Realm Java throws
        // IllegalStateException for async queries on such a thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        RealmResults<E> results = new RealmResults<>(realm, this, new ArrayList<E>());
        results.handler = new Handler(looper);
        realm.getStore().watch(results);
        results.reloadLater();
        return results;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> matching = new ArrayList<>();
        for (RealmObject object : realm.getStore().snapshot(clazz)) {
            boolean ok = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                matching.add((E) object);
            }
        }
        return matching;
    }

    private Field field(String fieldName) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
