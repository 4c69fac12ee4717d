// Stand-in for Realm's RealmObject (stubs/io/realm): the base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
