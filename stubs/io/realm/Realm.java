// Stand-in for Realm (stubs/io/realm): the real library is native and Android-only, so it cannot
// run on the JVM host. Objects are kept per class; each commit writes them, with the schema version
// and the class and field names, to the configured file in the app's files dir. Opening a file of a
// lower version runs the configured migration over its schema.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static Realm defaultInstance;

    private final File file;
    private final long version;
    private LinkedHashMap<String, LinkedHashSet<String>> schema = new LinkedHashMap<>();
    private LinkedHashMap<String, List<Object>> objects = new LinkedHashMap<>();
    private boolean inTransaction;
    private int references;

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultInstance = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (filesDir == null) throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        // One instance serves all threads here, while Realm keeps its instances per thread.
        if (defaultInstance == null) {
            // After only init this stub has no default configuration, so this line throws
            // NullPointerException, while Realm's init already sets one for default.realm.
            defaultInstance = new Realm(new File(filesDir, defaultConfiguration.name), defaultConfiguration);
        }
        defaultInstance.references++;
        return defaultInstance;
    }

    /**
     * Gives back one getDefaultInstance. When none is left the instance is released, and the next
     * getDefaultInstance reads the file again.
     */
    public void close() {
        synchronized (Realm.class) {
            if (--references == 0 && defaultInstance == this) defaultInstance = null;
        }
    }

    @SuppressWarnings("unchecked")
    private Realm(File file, RealmConfiguration configuration) {
        this.file = file;
        this.version = configuration.schemaVersion;
        if (!file.exists()) return;
        long fileVersion;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            fileVersion = in.readLong();
            schema = (LinkedHashMap<String, LinkedHashSet<String>>) in.readObject();
            objects = (LinkedHashMap<String, List<Object>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        // A file of a higher version than configured is opened as it stands here, whereas Realm
        // throws IllegalArgumentException for it.
        if (fileVersion < version) {
            configuration.migration.migrate(new DynamicRealm(new RealmSchema(schema)), fileVersion, version);
            write();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(objectsOf(clazz));
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("A transaction is already in progress.");
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("No transaction in progress.");
        inTransaction = false;
        write();
    }

    /**
     * Stores a copy of the object. An object stored with the same primary key takes the copy's
     * field values instead, so objects handed out earlier stay the stored ones, as Realm's live
     * objects do.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        E copy = copy(object);
        List<Object> store = objectsOf(object.getClass());
        Field key = primaryKey(object.getClass());
        int index = -1;
        // A class without a @PrimaryKey field just gets the copy added here, whereas Realm throws
        // IllegalArgumentException for such a class.
        for (int i = 0; key != null && i < store.size(); i++) {
            if (Objects.equals(valueOf(key, store.get(i)), valueOf(key, copy))) index = i;
        }
        E stored = copy;
        if (index < 0) {
            store.add(copy);
        } else {
            stored = (E) store.get(index);
            for (Field field : storedFields(object.getClass())) {
                try {
                    field.set(stored, field.get(copy));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (!schema.containsKey(object.getClass().getSimpleName())) {
            LinkedHashSet<String> fields = new LinkedHashSet<>();
            for (Field field : storedFields(object.getClass())) fields.add(field.getName());
            schema.put(object.getClass().getSimpleName(), fields);
        }
        return stored;
    }

    /** The fields a stored object keeps: neither static nor transient. */
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private List<Object> objectsOf(Class<?> clazz) {
        return objects.computeIfAbsent(clazz.getSimpleName(), name -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (E) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + object, e);
        }
    }

    private void write() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(version);
            out.writeObject(schema);
            out.writeObject(objects);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
