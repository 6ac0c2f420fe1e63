/*
 * Checks that the older DataMigration's getInputFile opens a classpath resource under
 * <requestId>/<dc>/ and returns null, not an exception, when none exists. The subclass answers
 * only getCurrentDC, since that and the request id are all getInputFile uses.
 */
package com.zoho.atom.migration;

import com.zoho.commons.ds.collection.BigList;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DataMigrationTest {

    /**
     * The caller's part: only the DC is answered.
     */
    static class OldMigration extends DataMigration {
        @Override
        public void execute(String scopeId, long oldVersion, boolean isReverting) {
        }

        @Override
        public BigList<String> getAllScopeIds() {
            return null;
        }

        @Override
        public String getPublicScopeId() {
            return null;
        }

        @Override
        public String getCurrentDC() {
            return "test";
        }

        @Override
        public boolean isValidScope(String scopeId) {
            return false;
        }

        @Override
        public Map<Long, String> getSASAccountsDetails(BigList<String> zoids) {
            return null;
        }

        @Override
        public Map<Long, String> getCorruptedSASAccountsDetails() {
            return null;
        }
    }

    @Test
    void opensInputUnderRequestIdAndDcOrNull() throws Exception {
        DataMigration migration = new OldMigration();
        migration.setMigrationRequestId(9L);
        try (InputStream inputStream = migration.getInputFile("input.txt")) {
            // Expects 9/test/input.txt on the test classpath. The raw bytes keep the trailing
            // newline, unlike a list of lines.
            assertEquals("from 9/test\n", new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A missing resource gives null here, whereas the client reader throws
        // FileNotFoundException.
        assertNull(migration.getInputFile("absent.txt"));
    }
}
