/*
 * Checks MigrationFileReader through a TestMigration subclass: that the class-name folder is read,
 * that each extension gets its own parser, and that a wrong extension or an absent file throws.
 */
package com.zoho.atom.agent.migration;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MigrationFileReaderTest {

    static class ReaderMigration extends TestMigration {
    }

    private static MigrationFileReader getReader() {
        TestMigration migration = new ReaderMigration();
        // When this call creates the singleton, request id 7 and dc test give the folders
        // ReaderMigration/test and 7/test.
        migration.setMigrationRequestId(7L);
        return migration.getMigrationFileReader();
    }

    @Test
    void readsTheClassFolderFirstAndParsesEachExtension() throws Exception {
        MigrationFileReader reader = getReader();
        // The text reads class folder, showing the class-name folder was the one read.
        assertEquals(List.of("class folder"), reader.getTextFileContent("where.txt"));
        assertEquals("5001", reader.getPropertiesFileContent("migration_dc_config.properties").getProperty("ZOHO_LOGS_ORG_ID"));
        assertArrayEquals(new String[]{"a,b", "c"}, reader.getCSVFileContent("input.csv").get(0));
        assertEquals(2, reader.getJSONFileContent("input.json").getInt("version"));
        // input.dat has no parsed extension, so it comes back as raw bytes, trailing newline
        // included.
        assertArrayEquals("raw\n".getBytes(StandardCharsets.UTF_8), reader.getBinaryFileContent("input.dat"));
    }

    @Test
    void rejectsAWrongExtensionAndAMissingFile() {
        MigrationFileReader reader = getReader();
        // The extension is checked before any lookup, so a real .csv or .json name still fails as
        // the wrong type.
        assertThrows(IllegalArgumentException.class, () -> reader.getTextFileContent("input.csv"));
        assertThrows(IllegalArgumentException.class, () -> reader.getBinaryFileContent("input.json"));
        // absent.txt is found in neither folder, and the failed load caches nothing.
        assertThrows(FileNotFoundException.class, () -> reader.getTextFileContent("absent.txt"));
    }
}
