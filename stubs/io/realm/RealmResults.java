// Stand-in for Realm's RealmResults (stubs/io/realm): the objects of one class a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {
    private final List<Object> store;

    RealmResults(List<Object> store) {
        this.store = store;
        for (Object object : store) {
            add((E) object);
        }
    }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        store.removeAll(this);
        clear();
        return any;
    }
}
