/*
 * Supplies fixed lookups to DataMigration: service data spaces alice, bob and carol,
 * runtime-defined bob, public data space public, dc test, one header file out.csv, and user 3
 * mapped to carol. Each data-space run records its name and appends it as a row to out.csv, so
 * tests can compare both the list and the file.
 */
package com.zoho.atom.agent.migration;

import com.zoho.commons.ds.collection.BigList;
import com.zoho.commons.ds.collection.BigListImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The caller's part in the tests: fixed data-space lookups, and every data space and schema it is
 * run for recorded in order. Each subclass reads its own <SimpleName>/migration_config.properties.
 */
abstract class TestMigration extends DataMigration {

    final List<String> dataSpaces = new ArrayList<>();
    final List<String> schemas = new ArrayList<>();

    @Override
    public void executeForDataSpace(String dataSpace, long oldVersion, boolean isReverting) throws Exception {
        dataSpaces.add(dataSpace);
        // A writer is opened and closed per call, so each row is appended after the header written
        // at initialisation.
        try (MigrationCSVWriter migrationCSVWriter = getMigrationCSVWriter("out.csv")) {
            migrationCSVWriter.write(new String[]{dataSpace});
        }
    }

    @Override
    public void executeForSchema(String clusterIp, String schemaName, long oldVersion, boolean isReverting) {
        schemas.add(clusterIp + "/" + schemaName);
    }

    @Override
    public BigList<String> getRuntimeDefinedDataSpaces() {
        return new BigListImpl<>(List.of("bob"));
    }

    @Override
    public BigList<String> getAllServiceDataSpaces() {
        return new BigListImpl<>(List.of("alice", "bob", "carol"));
    }

    @Override
    public String getPublicDataSpace() {
        return "public";
    }

    @Override
    public boolean isValidDataSpace(String dataSpace) {
        // Validity is membership in the service list, so in selected mode only alice, bob and
        // carol can pass.
        return getAllServiceDataSpaces().contains(dataSpace);
    }

    @Override
    public String getCurrentDC() {
        return "test";
    }

    @Override
    public Map<String, String[]> getOutputFileHeaders() {
        return Map.of("out.csv", new String[]{"data_space"});
    }

    @Override
    public Map<Long, String> getCorruptedSASAccountsDetails() {
        return Map.of(3L, "carol");
    }
}
