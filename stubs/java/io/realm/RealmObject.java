// Stand-in for io.realm.RealmObject (Realm Java): Realm's native core cannot load on a JVM.
// Base class of the stored model classes; the in-memory store of Realm keeps their instances.
package io.realm;

/**
 * Declares no members, unlike Realm Java's RealmObject with isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
