/*
 * Robolectric tests that the app's stored user, theme, CDO and preference flag outlive a simulated
 * process restart. They also check that an older store file is rewritten to schema version 5 on
 * start. restart runs resetSingletons and then the application's onCreate, so whatever is read
 * afterwards has to be rebuilt at start.
 */
package com.rentania.gabriel.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentania.gabriel.Harness;
import com.rentania.gabriel.MainApplication;
import com.rentania.gabriel.activities.MainActivity;
import com.rentania.gabriel.utils.PreferencesFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends Harness {

    /** What a process restart leaves: the files, then the app's own start. */
    private void restart() throws Exception {
        // Singletons are reset first so that onCreate rebuilds its state rather than reusing
        // objects left in memory.
        resetSingletons();
        ((MainApplication) app).onCreate();
    }

    @Test
    public void userThemeCdoAndFlagsSurviveARestart() throws Exception {
        MainActivity home = signIn("marie", "marie-pass").get();
        // The theme is stored asynchronously, so the test waits for it to exist before restarting.
        waitFor(() -> Theme.findTheme() != null);
        restart();
        assertEquals("Marie", Users.findUser().getFirstName());
        // The FR emergency number comes back from the stored user.
        assertEquals("0800123456", Users.findUser().phoneNumberForCountryCode("FR"));
        assertEquals("#C62828", Theme.findTheme().getTertiaryColor());
        assertEquals("cdo-lyon", CDO.getCDO(home));
        assertTrue(PreferencesFiles.getInstance(app).isUserSave());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOlderStoreIsMigratedToSchemaFive() throws Exception {
        // LinkedHashMap and LinkedHashSet keep insertion order, which the later order checks build
        // on.
        Map<String, Set<String>> schema = new LinkedHashMap<>();
        schema.put("Users", new LinkedHashSet<>(Arrays.asList("id", "token", "firstName", "contractRights", "brandName",
                "synchroGRC", "dateSynchroGRC")));
        schema.put("PhoneNumbers", new LinkedHashSet<>(Arrays.asList("number")));
        File file = new File(app.getFilesDir(), "realm.database");
        // Writes a long version, then the map of tables to columns, then the data map, which is
        // empty here.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(0);
            out.writeObject(schema);
            out.writeObject(new LinkedHashMap<String, List<Object>>());
        }
        restart();
        // The old file holds no rows, so there is no user after the migration.
        assertEquals(null, Users.findUser());
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            assertEquals(5, in.readLong());
            Map<String, Set<String>> migrated = (Map<String, Set<String>>) in.readObject();
            // Tables come out as Users, Theme and PhoneNumber in that order, and no PhoneNumbers
            // table remains.
            assertEquals(Arrays.asList("Users", "Theme", "PhoneNumber"), Arrays.asList(migrated.keySet().toArray()));
            // Users keeps id, token and firstName, drops the other old columns and gains
            // emergencyNumbers.
            assertEquals(Arrays.asList("id", "token", "firstName", "emergencyNumbers"), Arrays.asList(migrated.get("Users").toArray()));
            assertTrue(migrated.get("Theme").contains("tertiaryColor"));
            assertFalse(migrated.containsKey("PhoneNumbers"));
        }
    }
}
