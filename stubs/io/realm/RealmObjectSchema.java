// Stand-in for Realm's RealmObjectSchema (stubs/io/realm): the field names of one class.
package io.realm;

import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fields;

    RealmObjectSchema(String className, Set<String> fields) {
        this.className = className;
        this.fields = fields;
    }

    /**
     * Type and attributes are ignored here, while Realm checks the type and applies the
     * attributes.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) throw new IllegalArgumentException("Field already exists: " + className + "." + fieldName);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fields.remove(fieldName)) throw new IllegalStateException("Field does not exist: " + className + "." + fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmList.class);
    }
}
