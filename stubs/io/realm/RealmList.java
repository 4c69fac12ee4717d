// Stand-in for Realm's RealmList (stubs/io/realm): a list field of a stored object.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
