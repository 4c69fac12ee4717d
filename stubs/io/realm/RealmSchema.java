// Stand-in for Realm's RealmSchema (stubs/io/realm): class names and their field names.
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class RealmSchema {
    final LinkedHashMap<String, LinkedHashSet<String>> classes;

    RealmSchema(LinkedHashMap<String, LinkedHashSet<String>> classes) {
        this.classes = classes;
    }

    public RealmObjectSchema create(String className) {
        // Unlike Realm, which rejects null or empty class names, this stub accepts any string.
        if (classes.containsKey(className)) throw new IllegalArgumentException("Class already exists: " + className);
        classes.put(className, new LinkedHashSet<String>());
        return get(className);
    }

    public RealmObjectSchema get(String className) {
        LinkedHashSet<String> fields = classes.get(className);
        return fields == null ? null : new RealmObjectSchema(className, fields);
    }

    public void remove(String className) {
        if (classes.remove(className) == null) throw new IllegalArgumentException("Class does not exist: " + className);
    }
}
