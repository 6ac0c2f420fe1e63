/*
 * Base for data migrations run by the upgrade framework, one call per account or per schema. On
 * the first call, configuration is loaded once under a class lock into static fields shared by
 * every subclass instance. That configuration comprises request and instance ids, the target
 * data-space type, the allowed data spaces, the logs org id and corrupted-account names, and CSV
 * header rows are written at the same time. handleCustomerDataUpdates then runs execute only for
 * accounts the target allows, and handleTableUpdates runs executeForSchema for every schema.
 * Subclasses supply the data-space lists, validation and the actual migration work.
 */
package com.zoho.atom.agent.migration;

import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.upgrade.isu.UpgradeHandler;
import com.zoho.atom.migration.common.MigrationJarConstants;
import com.zoho.commons.ds.collection.BigList;
import com.zoho.commons.ds.collection.BigListImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DataMigration extends UpgradeHandler {

    private static final Logger LOGGER = Logger.getLogger(DataMigration.class.getName());
    /**
     * Static, so every instance and subclass loaded by this class loader shares one configuration,
     * filled in by checkAndInitialise.
     */
    private static Long migrationRequestId;
    private static Long migrationInstanceId;
    /**
     * Data spaces a customer update may run for. It is left empty for ALL_DATA_SPACES, which skips
     * this check, and for SCHEMA_MIGRATION, so nothing matches.
     */
    private static BigList<String> sasLoginNames;
    /**
     * Maps a SAS user id to the login name to use in place of the one on the thread.
     */
    private static Map<Long, String> corruptedSasIdVsLoginNames;
    /**
     * Volatile, so the unlocked status checks in the handle methods see the value set inside the
     * lock.
     */
    private static volatile InitialisationStatus initialisationStatus = InitialisationStatus.YET_TO_INITIALISE;
    private static String targetDataSpace;
    protected static String zohoLogsOrgId;

    private enum InitialisationStatus {
        YET_TO_INITIALISE,
        INITIALISED,
        INITIALISATION_FAILED
    }

    /**
     * handleCustomerDataUpdates still calls this, so a subclass that overrides it changes what
     * runs for each data space.
     */
    @Deprecated
    public void execute(String dataSpace, long oldVersion, boolean isReverting) throws Exception {
        executeForDataSpace(dataSpace, oldVersion, isReverting);
    }

    public abstract void executeForDataSpace(String dataSpace, long oldVersion, boolean isReverting) throws Exception;

    public abstract void executeForSchema(String clusterIp, String schemaName, long oldVersion, boolean isReverting) throws Exception;

    public abstract BigList<String> getRuntimeDefinedDataSpaces() throws Exception;

    @Deprecated
    public BigList<String> getAllActiveDataSpaces() throws Exception {
        return getAllServiceDataSpaces();
    }

    public abstract BigList<String> getAllServiceDataSpaces() throws Exception;

    public abstract String getPublicDataSpace() throws Exception;

    public abstract boolean isValidDataSpace(String dataSpace);

    public abstract String getCurrentDC();

    /**
     * The production flag in getInstance picks the remote or the local writer. The instance id and
     * logs org id it passes come from initialisation.
     */
    public MigrationCSVWriter getMigrationCSVWriter(String fileName) throws Exception {
        return MigrationCSVWriter.getInstance(getMigrationInstanceId(), fileName, getZohoLogsOrgId());
    }

    public abstract Map<String, String[]> getOutputFileHeaders();

    @Deprecated
    public void addAllOutputAccessAllowedUserNames(Set<String> userNames) throws Exception {
        // NOOP
    }

    @Deprecated
    public abstract Map<Long, String> getCorruptedSASAccountsDetails() throws Exception;

    /**
     * The reader is one shared instance, so the class name, request id and data centre of the
     * first call fix its lookup paths.
     */
    public final MigrationFileReader getMigrationFileReader() {
        return MigrationFileReader.getInstance(this.getClass().getSimpleName(), getMigrationRequestId(), getCurrentDC());
    }

    public static Long getMigrationRequestId() {
        return migrationRequestId;
    }

    /**
     * Writes the shared static field, which affects every DataMigration; checkAndInitialise
     * overwrites it if initialisation has not yet run.
     */
    public final void setMigrationRequestId(Long migrationRequestId) {
        DataMigration.migrationRequestId = migrationRequestId;
    }

    public static Long getMigrationInstanceId() {
        return migrationInstanceId;
    }

    public final void setMigrationInstanceId(Long migrationInstanceId) {
        DataMigration.migrationInstanceId = migrationInstanceId;
    }

    public static String getZohoLogsOrgId() {
        return zohoLogsOrgId;
    }

    @SuppressWarnings({"DataFlowIssue", "OptionalGetWithoutIsPresent"})
    public final void handleCustomerDataUpdates(long oldVersion, boolean isReverting) throws Exception {
        // Fast check without the lock; checkAndInitialise repeats it under the lock, so only one
        // thread loads the configuration.
        if (InitialisationStatus.YET_TO_INITIALISE.equals(initialisationStatus)) {
            checkAndInitialise();
        }

        // A failed initialisation is never retried. The first caller gets the exception and later
        // callers, including one that waited on the lock, return silently.
        if (InitialisationStatus.INITIALISATION_FAILED.equals(initialisationStatus)) {
            return;
        }

        Long currentSasId = SASThreadLocal.getUserId();
        String currentLoginName = SASThreadLocal.getLoginName();
        if (corruptedSasIdVsLoginNames != null) {
            // A corrupted account's recorded name replaces the thread's login name, e.g. user 7
            // mapped to ds7 is handled as ds7.
            String corruptedLoginName = corruptedSasIdVsLoginNames.get(currentSasId);
            if (corruptedLoginName != null) {
                currentLoginName = corruptedLoginName;
            }
        }

        // ALL_DATA_SPACES runs for every account. Otherwise the login name must be in the loaded
        // list, so SCHEMA_MIGRATION never runs customer updates here.
        if (MigrationJarConstants.ALL_DATA_SPACES.equals(targetDataSpace) || (currentLoginName != null && sasLoginNames.contains(currentLoginName))) {
            execute(currentLoginName, oldVersion, isReverting);
        }
    }

    @SuppressWarnings({"DataFlowIssue", "OptionalGetWithoutIsPresent"})
    public final void handleTableUpdates(long oldVersion, boolean isReverting) throws Exception {
        if (InitialisationStatus.YET_TO_INITIALISE.equals(initialisationStatus)) {
            checkAndInitialise();
        }

        if (InitialisationStatus.INITIALISATION_FAILED.equals(initialisationStatus)) {
            return;
        }

        String currentClusterIp = SASThreadLocal.getClusterIp();
        String currentSchemaName = SASThreadLocal.getSchemaName();

        // No target filter applies on this path; every schema reaching it is processed.
        executeForSchema(currentClusterIp, currentSchemaName, oldVersion, isReverting);
    }

    private void checkAndInitialise() throws Exception {
        // Class-level lock, matching the static state it fills.
        synchronized (DataMigration.class) {
            if (InitialisationStatus.YET_TO_INITIALISE.equals(initialisationStatus)) {
                try {
                    try {
                        // The config is a class-path resource under a folder named after the
                        // concrete subclass, e.g. MyMigration/<config file name>.
                        try (InputStream inputStream = getInputFile(this.getClass().getSimpleName() + "/" + MigrationJarConstants.MIG_CONFIG_PROPERTIES_FILE_NAME)) {
                            Properties migConfigProperties = new Properties();
                            migConfigProperties.load(inputStream);
                            // Long.valueOf throws NumberFormatException on a missing or
                            // non-numeric value, which fails initialisation.
                            migrationRequestId = Long.valueOf(migConfigProperties.getProperty(MigrationJarConstants.MIGRATION_REQUEST_ID_PROPERTY_NAME));
                            migrationInstanceId = Long.valueOf(migConfigProperties.getProperty(MigrationJarConstants.MIGRATION_INSTANCE_ID_PROPERTY_NAME));
                            targetDataSpace = migConfigProperties.getProperty(MigrationJarConstants.TARGET_DATA_SPACE_PROPERTY_NAME);
                            addAllOutputAccessAllowedUserNames(Set.of(migConfigProperties.getProperty(MigrationJarConstants.OUTPUT_ACCESS_ALLOWED_USER_NAMES_PROP_NAME).split(",")));
                        }
                        switch (targetDataSpace) {
                            case MigrationJarConstants.SELECTED_DATA_SPACES:
                                sasLoginNames = new BigListImpl<>();
                                // The scope file name is the request id plus a fixed suffix; the
                                // file reader reads it once and caches it.
                                List<String> givenScopeIds = getMigrationFileReader().getTextFileContent(migrationRequestId + MigrationJarConstants.USER_SCOPES_FILE_SUFFIX);
                                List<String> invalidScopes = new ArrayList<>();
                                for (String scopeId : givenScopeIds) {
                                    scopeId = scopeId.trim(); //removing the blank spaces, if given by the user along with Scope IDs
                                    // Invalid ids are logged but not fatal, e.g. lines " 12" and
                                    // "x" keep 12 and log x if x fails validation.
                                    if (isValidDataSpace(scopeId)) {
                                        sasLoginNames.add(scopeId);
                                    } else {
                                        invalidScopes.add(scopeId);
                                    }
                                }
                                if (!invalidScopes.isEmpty()) {
                                    LOGGER.log(Level.SEVERE, String.format("Following Invalid Scope Ids are given as Input - %s", invalidScopes));
                                }
                                break;
                            case MigrationJarConstants.ACTIVE_DATA_SPACES:
                                sasLoginNames = getAllServiceDataSpaces();
                                break;
                            case MigrationJarConstants.RUNTIME_DEFINED_DATA_SPACES:
                                sasLoginNames = getRuntimeDefinedDataSpaces();
                                break;
                            case MigrationJarConstants.PUBLIC_DATA_SPACE:
                                // A one-element list holding the public data space.
                                sasLoginNames = new BigListImpl<>(Collections.singletonList(getPublicDataSpace()));
                                break;
                            case MigrationJarConstants.ALL_DATA_SPACES:
                            case MigrationJarConstants.SCHEMA_MIGRATION:
                                sasLoginNames = new BigListImpl<>();
                                break;
                            default:
                                throw new Exception(String.format("Invalid Target Dataspace Type given - [%s]", targetDataSpace));
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while getting Scope Ids", e);
                        throw e;
                    }
                    try {
                        // Read through the file reader, so the request id must be loaded first.
                        zohoLogsOrgId = getMigrationFileReader().getPropertiesFileContent(MigrationJarConstants.MIG_DC_CONFIG_PROPERTIES_FILE_NAME).getProperty(MigrationJarConstants.ZOHO_LOGS_ORG_ID_PROP_NAME);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while getting Logs Org Id", e);
                        throw e;
                    }
                    try {
                        // May be null; handleCustomerDataUpdates then skips the name substitution.
                        corruptedSasIdVsLoginNames = getCorruptedSASAccountsDetails();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while getting Corrupted Sas Ids", e);
                        throw e;
                    }
                    try {
                        // Headers are written once, before any row from the update methods, and
                        // each file's writer is closed right after its header.
                        if (getOutputFileHeaders() != null) {
                            for (Map.Entry<String, String[]> fileNameVsFileHeaders : getOutputFileHeaders().entrySet()) {
                                try (MigrationCSVWriter migrationCSVWriter = getMigrationCSVWriter(fileNameVsFileHeaders.getKey())) {
                                    migrationCSVWriter.write(fileNameVsFileHeaders.getValue());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occurred while writing File Headers", e);
                        throw e;
                    }
                    // Set only after every step has succeeded.
                    initialisationStatus = InitialisationStatus.INITIALISED;
                } catch (Throwable e) {
                    initialisationStatus = InitialisationStatus.INITIALISATION_FAILED;
                    throw e;
                }
            }
        }
    }

    /**
     * Loads through DataMigration's class loader and returns null when the resource is absent.
     */
    private static InputStream getInputFile(String fileName) {
        return DataMigration.class.getClassLoader().getResourceAsStream(fileName);
    }
}
