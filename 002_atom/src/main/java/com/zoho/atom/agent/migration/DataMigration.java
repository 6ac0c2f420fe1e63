package com.zoho.atom.agent.migration;

import com.zoho.commons.ds.collection.BigList;

import java.util.Map;
import java.util.Set;

/**
 * Agent-side base that narrows the deprecated client base so the reader and CSV writer come from
 * this package.
 */
public abstract class DataMigration extends com.zoho.atom.migration.client.DataMigration
{
	@Override
	public abstract void execute(String dataSpace, long record, boolean isRecordAdminSelected) throws Exception;

	@Override
	public abstract BigList<String> getRuntimeDefinedDataSpaces() throws Exception;

	@Override
	@Deprecated
	public BigList<String> getAllActiveDataSpaces() throws Exception
	{
		return getAllServiceDataSpaces();
	}

	@Override
	public abstract BigList<String> getAllServiceDataSpaces() throws Exception;

	@Override
	public abstract String getPublicDataSpace() throws Exception;

	@Override
	public abstract boolean isValidDataSpace(String dataSpace);

	@Override
	public abstract String getCurrentDC();

	/**
	 * Covariant return: implementations must hand back the agent writer type.
	 */
	@Override
	public abstract MigrationCSVWriter getMigrationCSVWriter(String filePath) throws Exception;

	@Override
	public abstract Map<String, String[]> getOutputFileHeaders();

	@Override
	public abstract void addAllOutputAccessAllowedUserNames(Set<String> userNames) throws Exception;

	@Override
	@Deprecated
	public abstract Map<Long, String> getCorruptedSASAccountsDetails() throws Exception;

	/**
	 * Final, so the agent reader is always used; the first request id and DC fix its base path.
	 */
	@Override
	public final MigrationFileReader getMigrationFileReader()
	{
		return MigrationFileReader.getInstance(getMigrationRequestId(), getCurrentDC());
	}
}
