// Stand-in for Realm's RealmQuery (stubs/io/realm): every stored object of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final List<Object> store;

    RealmQuery(List<Object> store) {
        this.store = store;
    }

    /** The stored object itself, so changes made to it in a transaction reach the store. */
    public E findFirst() {
        return store.isEmpty() ? null : (E) store.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store);
    }
}
