package com.zoho.atom.agent.migration;

import com.zoho.conf.Configuration;

public interface MigrationCSVWriter extends AutoCloseable {

    void write(String[] row) throws Exception;

    /**
     * The "production" setting selects the remote log writer; otherwise rows go to a local file
     * under app.home.
     */
    static MigrationCSVWriter getInstance(Long instanceId, String fileName, String zohoLogsOrgId) throws Exception {
        return Configuration.getBoolean("production") ? new AtomMigrationCSVWriter(instanceId, fileName, zohoLogsOrgId) : new AtomDevMigrationCSVWriter(instanceId, fileName);
    }
}
