/*
 * Runs a sample migration that reads its data spaces from data_spaces.json and its corrupted
 * accounts from corrupted_accounts.csv through the migration file reader. Each per-data-space call
 * writes one row to data_spaces.csv, and each per-schema call writes one row to schemas.csv.
 * getOutputFileHeaders names the columns of both files under the same name constants.
 */
package example;

import com.zoho.atom.agent.migration.DataMigration;
import com.zoho.atom.agent.migration.MigrationCSVWriter;
import com.zoho.commons.ds.collection.BigList;
import com.zoho.commons.ds.collection.BigListImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * A sample migration. Its data spaces and corrupted accounts come from its own input files, and
 * it writes one row per data space and one row per schema.
 */
public class SampleMigration extends DataMigration {

    private static final String DATA_SPACES_FILE_NAME = "data_spaces.csv";
    private static final String SCHEMAS_FILE_NAME = "schemas.csv";

    @Override
    public void executeForDataSpace(String dataSpace, long oldVersion, boolean isReverting) throws Exception {
        // The writer is opened and closed on each call, so each call writes one row of three
        // values, matching the three data_spaces.csv headers.
        try (MigrationCSVWriter migrationCSVWriter = getMigrationCSVWriter(DATA_SPACES_FILE_NAME)) {
            migrationCSVWriter.write(new String[]{dataSpace, String.valueOf(oldVersion), String.valueOf(isReverting)});
        }
    }

    @Override
    public void executeForSchema(String clusterIp, String schemaName, long oldVersion, boolean isReverting) throws Exception {
        try (MigrationCSVWriter migrationCSVWriter = getMigrationCSVWriter(SCHEMAS_FILE_NAME)) {
            // Two values, matching the two schemas.csv headers.
            migrationCSVWriter.write(new String[]{clusterIp, schemaName});
        }
    }

    @Override
    public BigList<String> getRuntimeDefinedDataSpaces() throws Exception {
        return getDataSpaces("runtime_defined");
    }

    @Override
    public BigList<String> getAllServiceDataSpaces() throws Exception {
        return getDataSpaces("service");
    }

    @Override
    public String getPublicDataSpace() throws Exception {
        return getMigrationFileReader().getJSONFileContent("data_spaces.json").getString("public");
    }

    @Override
    public boolean isValidDataSpace(String dataSpace) {
        try {
            // The list is rebuilt from the JSON on each call. A checked failure is wrapped in
            // IllegalStateException because this override declares no checked exceptions.
            return getAllServiceDataSpaces().contains(dataSpace);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getCurrentDC() {
        return "dev";
    }

    @Override
    public Map<String, String[]> getOutputFileHeaders() {
        return Map.of(DATA_SPACES_FILE_NAME, new String[]{"data_space", "old_version", "is_reverting"},
                SCHEMAS_FILE_NAME, new String[]{"cluster_ip", "schema_name"});
    }

    /**
     * Each row of corrupted_accounts.csv is a user id and the login name that replaces the
     * thread's one.
     */
    @Override
    public Map<Long, String> getCorruptedSASAccountsDetails() throws Exception {
        Map<Long, String> corruptedSasIdVsLoginNames = new HashMap<>();
        for (String[] row : getMigrationFileReader().getCSVFileContent("corrupted_accounts.csv")) {
            // Column 0 must parse as a long, so a header row or a blank id throws
            // NumberFormatException. A duplicate id keeps the login name from its last row.
            corruptedSasIdVsLoginNames.put(Long.valueOf(row[0]), row[1]);
        }
        return corruptedSasIdVsLoginNames;
    }

    private BigList<String> getDataSpaces(String key) throws Exception {
        BigList<String> dataSpaces = new BigListImpl<>();
        // Each element is turned into text with toString, so a JSON number 7 becomes "7". A
        // missing key throws JSONException. For {"service":["alice","bob"]}, the key "service"
        // gives [alice, bob].
        for (Object dataSpace : getMigrationFileReader().getJSONFileContent("data_spaces.json").getJSONArray(key)) {
            dataSpaces.add(dataSpace.toString());
        }
        return dataSpaces;
    }
}
