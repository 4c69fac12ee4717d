// Stand-in for Realm's FieldAttribute (stubs/io/realm).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
