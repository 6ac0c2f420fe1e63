/*
 * Base class a migration implementation extends, with abstract hooks to run the migration for one
 * data space and to supply data space lists, the current DC, CSV writers, output headers and user
 * names. The request and instance IDs are set from outside through the final setters. Set the
 * request ID before the first getMigrationFileReader call, because that call fixes the shared
 * reader's base path.
 */
package com.zoho.atom.migration.client;

import com.zoho.commons.ds.collection.BigList;

import java.util.Map;
import java.util.Set;

@Deprecated
public abstract class DataMigration
{
	private Long migrationRequestId;
	private Long migrationInstanceId;

	public abstract void execute(String dataSpace, long oldVersion, boolean isReverting) throws Exception;

	public abstract BigList<String> getRuntimeDefinedDataSpaces() throws Exception;

	@Deprecated
	public BigList<String> getAllActiveDataSpaces() throws Exception
	{
		// Kept only as an alias, so a subclass overriding getAllServiceDataSpaces changes both
		// results.
		return getAllServiceDataSpaces();
	}

	public abstract BigList<String> getAllServiceDataSpaces() throws Exception;

	public abstract String getPublicDataSpace() throws Exception;

	public abstract boolean isValidDataSpace(String dataSpace);

	public abstract String getCurrentDC();

	public abstract MigrationCSVWriter getMigrationCSVWriter(String filePath) throws Exception;

	public abstract Map<String, String[]> getOutputFileHeaders();

	public abstract void addAllOutputAccessAllowedUserNames(Set<String> allOutputAccessAllowedUserNames) throws Exception;

	@Deprecated
	public abstract Map<Long, String> getCorruptedSASAccountsDetails() throws Exception;

	public MigrationFileReader getMigrationFileReader()
	{
		// The reader is shared by the whole process, so only the first call's request ID and DC
		// build its base path. A null request ID at that moment becomes the text "null" in the
		// path.
		return MigrationFileReader.getInstance(getMigrationRequestId(), getCurrentDC());
	}

	public final Long getMigrationRequestId()
	{
		return migrationRequestId;
	}

	public final void setMigrationRequestId(Long migrationRequestId)
	{
		this.migrationRequestId = migrationRequestId;
	}

	public final Long getMigrationInstanceId()
	{
		return migrationInstanceId;
	}

	public final void setMigrationInstanceId(Long migrationInstanceId)
	{
		this.migrationInstanceId = migrationInstanceId;
	}
}
