package com.zoho.atom.agent.migration;

import com.zoho.conf.Configuration;

/**
 * Extends the client writer, so both writers also serve a migration on the client base.
 */
public interface MigrationCSVWriter extends com.zoho.atom.migration.client.MigrationCSVWriter {

    void write(String[] row) throws Exception;

    /**
     * The "production" setting selects the remote log writer; otherwise rows go to a local file
     * under app.home.
     */
    static MigrationCSVWriter getInstance(Long instanceId, String fileName, String zohoLogsOrgId) throws Exception {
        return Configuration.getBoolean("production") ? new AtomMigrationCSVWriter(instanceId, fileName, zohoLogsOrgId) : new AtomDevMigrationCSVWriter(instanceId, fileName);
    }
}
