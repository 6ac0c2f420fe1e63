/*
 * Abstract base for a data migration: subclasses run the per-scope work and supply scope and
 * account lookups, while this class holds a migration request id and locates per-DC input files
 * from it.
 */
package com.zoho.atom.migration;

import com.zoho.commons.ds.collection.BigList;

import java.io.InputStream;
import java.util.Map;

public abstract class DataMigration {

    public abstract void execute(String scopeId, long oldVersion, boolean isReverting) throws Exception;
    public abstract BigList<String> getAllScopeIds() throws Exception;
    public abstract String getPublicScopeId() throws Exception;
    public abstract String getCurrentDC();
    public abstract boolean isValidScope(String scopeId);
    @Deprecated
    public abstract Map<Long, String> getSASAccountsDetails(BigList<String> zoids) throws Exception;
    public abstract Map<Long, String> getCorruptedSASAccountsDetails() throws Exception;

    /**
     * Loads an input file specific to this data migration from the classpath,
     * under the migration request id and current DC.
     */
    public final InputStream getInputFile(String filename) {
        // The class loader builds the path requestId/DC/filename, so id 42 in DC "us" with "a.csv"
        // gives "42/us/a.csv". It returns null when no such resource exists.
        return DataMigration.class.getClassLoader().
                getResourceAsStream(getMigrationRequestId() + "/" + getCurrentDC() + "/" + filename);
    }

    /**
     * Stays null until setMigrationRequestId is called, so set it before calling getInputFile.
     */
    private Long migrationRequestId;

    public final Long getMigrationRequestId() {
        return migrationRequestId;
    }

    public final void setMigrationRequestId(Long migrationRequestId) {
        this.migrationRequestId = migrationRequestId;
    }
}
