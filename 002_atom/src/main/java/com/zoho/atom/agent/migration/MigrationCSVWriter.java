package com.zoho.atom.agent.migration;

/**
 * Agent-side row writer; still AutoCloseable through its parent.
 */
public interface MigrationCSVWriter extends com.zoho.atom.migration.client.MigrationCSVWriter
{
	@Override
	void write(String[] row) throws Exception;
}
