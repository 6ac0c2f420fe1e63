/*
 * Drives DataMigration subclasses through handleCustomerDataUpdates and handleTableUpdates the way
 * the upgrade framework would, once per user or schema with SASThreadLocal set beforehand, and
 * checks which data spaces and schemas reach TestMigration's recorders and what lands in the
 * output files. Each nested class differs only by simple name, which picks its own config folder.
 * Because DataMigration and MigrationFileReader keep static state, startAsNewJvm resets both
 * before every case. The first handle call in a case then initialises and writes header rows
 * before any data row.
 */
package com.zoho.atom.agent.migration;

import com.adventnet.sas.ds.SASThreadLocal;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DataMigrationTest {

    static class Selected extends TestMigration {
    }

    static class Active extends TestMigration {
    }

    static class RuntimeDefined extends TestMigration {
    }

    static class Public extends TestMigration {
    }

    static class AllDataSpaces extends TestMigration {
    }

    static class SchemaMigration extends TestMigration {
    }

    static class Unknown extends TestMigration {
    }

    static class NoConfig extends TestMigration {
    }

    /**
     * Fails its header step only once a second caller is blocked on the class lock, waiting for
     * the initialisation.
     */
    static class FailsWhileAnotherWaits extends TestMigration {
        /**
         * Set inside getOutputFileHeaders so the test can join it after the first caller's
         * exception.
         */
        Thread waiting;
        /**
         * Stays null when the waiting caller returns quietly after seeing INITIALISATION_FAILED.
         */
        Throwable waitingThrew;

        @Override
        public Map<String, String[]> getOutputFileHeaders() {
            // getOutputFileHeaders runs inside checkAndInitialise while the current thread holds
            // the DataMigration class lock, so this thread passes the unlocked pre-check and
            // blocks on the synchronized block.
            waiting = new Thread(() -> {
                SASThreadLocal.setUserId(1L);
                SASThreadLocal.setLoginName("alice");
                try {
                    handleCustomerDataUpdates(3, false);
                } catch (Throwable e) {
                    waitingThrew = e;
                }
            });
            waiting.start();
            // Spinning until BLOCKED makes sure the second caller is already waiting on the lock
            // before the failure is raised; throwing earlier could let it see the failed status at
            // the unlocked check instead.
            while (waiting.getState() != Thread.State.BLOCKED) {
                Thread.onSpinWait();
            }
            // The header step logs and rethrows, the outer catch marks INITIALISATION_FAILED, and
            // only then is the lock released to the waiting thread.
            throw new IllegalStateException("headers not written");
        }
    }

    @TempDir
    Path tempDir;

    @BeforeEach
    @SuppressWarnings({"unchecked", "rawtypes"})
    void startAsNewJvm() throws Exception {
        // The state is static and set once per JVM, so each case puts it back as a new JVM has it.
        Field status = DataMigration.class.getDeclaredField("initialisationStatus");
        status.setAccessible(true);
        // The enum is private to DataMigration, so the constant is looked up by name through the
        // field's type with a raw Class.
        status.set(null, Enum.valueOf((Class) status.getType(), "YET_TO_INITIALISE"));
        Field reader = MigrationFileReader.class.getDeclaredField("instance");
        reader.setAccessible(true);
        // Clearing the singleton lets the next getInstance build folders from this case's class
        // name and request id rather than keeping those of an earlier case.
        reader.set(null, null);
        // The local writer puts files under app.home, so each case writes into its own temp
        // folder, e.g. ATOM/migration/1/out.csv.
        System.setProperty("app.home", tempDir.toString());
        // Without the production property the factory picks the local writer; the production case
        // sets it again.
        System.clearProperty("production");
    }

    /**
     * Plays the framework for six users. User 3's login name is wrong in the thread and right in
     * the corrupted map; user 5 has none; nobody is in the scope ids file but is not valid.
     */
    private static void runDataSpaces(TestMigration migration) throws Exception {
        String[][] users = {{"1", "alice"}, {"2", "bob"}, {"3", "carl"}, {"4", "public"}, {"5", null}, {"6", "nobody"}};
        for (String[] user : users) {
            SASThreadLocal.setUserId(Long.valueOf(user[0]));
            SASThreadLocal.setLoginName(user[1]);
            // Only the first of these calls initialises; every call then runs the target check for
            // the current thread values.
            migration.handleCustomerDataUpdates(3, false);
        }
    }

    @Test
    void selectedDataSpacesRunOnlyListedValidOnesAfterTheHeader() throws Exception {
        TestMigration migration = new Selected();
        runDataSpaces(migration);
        // bob is a valid service data space yet does not run, so only names read from the scope
        // ids file pass.
        assertEquals(List.of("alice", "carol"), migration.dataSpaces);
        // The header row comes first because initialisation writes it before any call reaches
        // executeForDataSpace.
        assertEquals(List.of("\"data_space\"", "\"alice\"", "\"carol\""), Files.readAllLines(tempDir.resolve("ATOM/migration/1/out.csv")));
    }

    @Test
    void schemaRunGetsTheThreadsClusterIpAndSchema() throws Exception {
        TestMigration migration = new SchemaMigration();
        SASThreadLocal.setClusterIp("127.0.0.1");
        SASThreadLocal.setSchemaName("sales");
        // handleTableUpdates ignores the target, so it runs for this schema whatever mode the
        // config names.
        migration.handleTableUpdates(3, false);
        assertEquals(List.of("127.0.0.1/sales"), migration.schemas);
    }

    @Test
    void localWriterAppendsRowsAsCsv() throws Exception {
        TestMigration migration = new Selected();
        // No handle call runs in this case, so the 9 in the output path comes from this setter.
        migration.setMigrationInstanceId(9L);
        for (String[] row : new String[][]{{"name", "note"}, {"a,b", "say \"hi\""}}) {
            // A new writer per row shows that reopening the same file appends instead of
            // truncating.
            try (MigrationCSVWriter migrationCSVWriter = migration.getMigrationCSVWriter("rows.csv")) {
                migrationCSVWriter.write(row);
            }
        }
        // Every field is quoted, a comma stays inside its quotes, and an inner quote is written
        // with a backslash before it.
        assertEquals(List.of("\"name\",\"note\"", "\"a,b\",\"say \\\"hi\\\"\""), Files.readAllLines(tempDir.resolve("ATOM/migration/9/rows.csv")));
    }

    @Test
    void productionSendsOneMetaRecordAndARecordPerRowWithTheOrgId() throws Exception {
        System.setProperty("production", "true");
        // The production writer's records land in atom-data-migration.log under queue.dir.
        System.setProperty("queue.dir", tempDir.toString());
        runDataSpaces(new Selected());
        List<String> records = Files.readAllLines(tempDir.resolve("atom-data-migration.log"));
        // Four records: one meta record for out.csv, then the header row, then the alice and carol
        // rows.
        assertEquals(4, records.size());
        JSONObject meta = new JSONObject(records.get(0).split("\t")[1]);
        assertEquals("out.csv", meta.getString("file_name"));
        for (String record : records) {
            String[] keyAndValue = record.split("\t");
            // Each record is a key JSON and a value JSON split by a tab; every key carries the
            // logs org id 5001 read at initialisation, and every value the file id from the meta
            // record.
            assertEquals("5001", new JSONObject(keyAndValue[0]).getString("_zl_orgid"));
            assertEquals(meta.getString("file_id"), new JSONObject(keyAndValue[1]).getString("file_id"));
        }
        JSONObject lastRow = new JSONObject(records.get(3).split("\t")[1]);
        assertEquals("\"carol\"", lastRow.getString("data"));
        assertEquals(1, lastRow.getInt("thread_id"));
    }

    static Stream<Arguments> targetModes() {
        // AllDataSpaces skips the list check, so all six users run, the null login and invalid
        // nobody included; SchemaMigration's empty list matches nobody.
        return Stream.of(
                Arguments.of(new Active(), List.of("alice", "bob", "carol")),
                Arguments.of(new RuntimeDefined(), List.of("bob")),
                Arguments.of(new Public(), List.of("public")),
                Arguments.of(new AllDataSpaces(), Arrays.asList("alice", "bob", "carol", "public", null, "nobody")),
                Arguments.of(new SchemaMigration(), List.of()));
    }

    @ParameterizedTest
    @MethodSource("targetModes")
    void eachTargetModeRunsItsDataSpaces(TestMigration migration, List<String> expectedDataSpaces) throws Exception {
        runDataSpaces(migration);
        assertEquals(expectedDataSpaces, migration.dataSpaces);
    }

    static Stream<TestMigration> failingMigrations() {
        return Stream.of(new Unknown(), new NoConfig());
    }

    @ParameterizedTest
    @MethodSource("failingMigrations")
    void failedInitialisationThrowsToTheFirstCallerOnly(TestMigration migration) throws Exception {
        SASThreadLocal.setLoginName("alice");
        // Only this first call sees the exception; the next two return without running because the
        // status stays INITIALISATION_FAILED, which also stops handleTableUpdates.
        assertThrows(Exception.class, () -> migration.handleCustomerDataUpdates(3, false));
        migration.handleCustomerDataUpdates(3, false);
        migration.handleTableUpdates(3, false);
        assertEquals(List.of(), migration.dataSpaces);
        assertEquals(List.of(), migration.schemas);
    }

    @Test
    void aCallerThatWaitedOnAFailedInitialisationReturnsWithoutRunning() throws Exception {
        FailsWhileAnotherWaits migration = new FailsWhileAnotherWaits();
        assertThrows(IllegalStateException.class, () -> migration.handleCustomerDataUpdates(3, false));
        migration.waiting.join();
        // Null shows the waiting caller returned without throwing, as it tested the status only
        // after the lock was released.
        assertNull(migration.waitingThrew);
        assertEquals(List.of(), migration.dataSpaces);
    }
}
