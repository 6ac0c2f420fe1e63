package com.zoho.atom.agent.migration;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MigrationFileReader extends com.zoho.atom.migration.client.MigrationFileReader
{
	private static final Logger LOGGER = Logger.getLogger(MigrationFileReader.class.getName());
	/**
	 * Separate from the client class's singleton; each class keeps its own instance.
	 */
	private static MigrationFileReader instance = null;

	protected MigrationFileReader(Long migrationRequestId, String currentDC)
	{
		super(migrationRequestId, currentDC);
	}

	/**
	 * Only the first call's request id and DC take effect; later arguments are ignored.
	 */
	static MigrationFileReader getInstance(Long migrationRequestId, String currentDC)
	{
		if(instance == null)
		{
			init(migrationRequestId, currentDC);
		}
		return instance;
	}

	@Override
	public List<String> getTextFileContent(String filePath) throws Exception
	{
		return super.getTextFileContent(filePath);
	}

	@Override
	public List<String[]> getCSVFileContent(String filePath) throws Exception
	{
		return super.getCSVFileContent(filePath);
	}

	@Override
	public JSONObject getJSONFileContent(String filePath) throws Exception
	{
		return super.getJSONFileContent(filePath);
	}

	@Override
	public Properties getPropertiesFileContent(String filePath) throws Exception
	{
		return super.getPropertiesFileContent(filePath);
	}

	@Override
	public byte[] getBinaryFileContent(String filePath) throws Exception
	{
		return super.getBinaryFileContent(filePath);
	}

	/**
	 * Load failures in the parent are logged through this override, under this class's name.
	 */
	@Override
	protected Logger getLogger()
	{
		return MigrationFileReader.LOGGER;
	}

	/**
	 * Checked again under the lock so two racing first calls build only one reader.
	 */
	private static synchronized void init(Long migrationRequestId, String currentDC)
	{
		if( instance == null )
		{
			instance = new MigrationFileReader(migrationRequestId, currentDC);
		}
	}
}
