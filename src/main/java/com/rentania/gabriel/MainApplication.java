/*
 * Sets up process-wide services when the application starts: Firebase with crash collection on,
 * the default Realm database with its schema migration, and a shared Picasso image loader. The
 * migration moves an older stored schema forward one version at a time. Every later open through
 * the default configuration then sees the Theme, Users and PhoneNumber layout of version 5.
 */
package com.rentania.gabriel;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MainApplication extends Application  {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(/*context=*/ this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        //Realm init
        Realm.init(this);
        // Each block handles one version step and then bumps oldVersion, so the blocks chain. For
        // example, a database stored at version 2 drops brandName and then runs the version 3 and
        // version 4 steps in the same call.
        final RealmMigration migration = new RealmMigration() {
            @Override public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();
                if (oldVersion == 0) {
                    schema.create("Theme")
                            .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("appLogo", String.class)
                            .addField("backgroundImage", String.class)
                            .addField("primaryColor", String.class)
                            .addField("secondaryColor", String.class)
                            .addField("tertiaryColor", String.class);
                    oldVersion++;
                }
                //Suppression du champ contractRights
                if(oldVersion == 1){
                    schema.get("Users")
                            .removeField("contractRights");
                    oldVersion++;
                }
                if(oldVersion == 2){
                    schema.get("Users")
                            .removeField("brandName");
                    oldVersion++;
                }
                //Ajout d'un champ urgence a l'utilisateur
                if(oldVersion == 3){
                    schema.get("Users")
                            .removeField("synchroGRC")
                            .removeField("dateSynchroGRC")
                            .addField("emergencyNumber", String.class);
                    schema.remove("PhoneNumbers");
                    oldVersion++;
                }
                // The emergency number moves from a single string on Users to a list of
                // PhoneNumber objects keyed by country code.
                if(oldVersion == 4){
                    schema.get("Users")
                            .removeField("emergencyNumber");
                    schema.create("PhoneNumber")
                            .addField("countryCode", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("phoneNumber", String.class);
                    schema.get("Users")
                            .addRealmListField("emergencyNumbers", schema.get("PhoneNumber"));
                }
            }
        };
        // Realm calls the migration only when the stored schema version is below 5, so this number
        // must match the last step handled above.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("realm.database")
                .schemaVersion(5)
                .migration(migration)
                .build());

        Picasso.Builder builder = new Picasso.Builder(this);
        // The second argument is the disk cache size in bytes, so Integer.MAX_VALUE sets the
        // largest limit an int allows.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        // Picasso accepts a singleton only before its default instance exists, which is why this
        // runs in Application.onCreate.
        Picasso.setSingletonInstance(builder.build());
    }
}
