/*
 * Loads migration input files from the classpath under "<requestId>/<dc>/" and keeps each parsed
 * result in a concurrent cache keyed by the given relative path. Each typed getter first checks
 * the path's extension, then asks getFileContent, which parses a path at most once. The parsing is
 * done by loadFileContent, which picks properties, text lines, CSV rows, a JSON object or raw
 * bytes by suffix. One lazily created instance serves all callers, and they all receive the same
 * cached objects, so changing a returned object changes what later reads see.
 */
package com.zoho.atom.migration.client;

import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;
import com.zoho.commons.function.LuckyLambdas;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class MigrationFileReader
{
	private static final Logger LOGGER = Logger.getLogger(MigrationFileReader.class.getName());

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Set once by init and never replaced afterwards.
	 */
	private static MigrationFileReader instance = null;

	private final Path basePath;

	/**
	 * A load that throws stores nothing, so a later request for the same path tries the load
	 * again.
	 */
	private final Map<String, Object> fileNameVsContent = new ConcurrentHashMap<>();

	protected MigrationFileReader(Long migrationRequestId, String currentDC)
	{
		// For request 42 and DC "us" the base is "42/us", and a file "a.csv" resolves to
		// "42/us/a.csv".
		basePath = Path.of(String.valueOf(migrationRequestId), currentDC);
	}

	static MigrationFileReader getInstance(Long migrationRequestId, String currentDC)
	{
		// Unlocked fast path; init checks again under the lock, so two racing first calls still
		// build one reader.
		if(instance == null)
		{
			init(migrationRequestId, currentDC);
		}
		return instance;
	}

	public List<String> getTextFileContent(String filePath) throws Exception
	{
		validateFileExtension(filePath, ".txt");
		// The cast holds because a ".txt" path is always parsed into a list of lines.
		return (List<String>) getFileContent(filePath);
	}

	public List<String[]> getCSVFileContent(String filePath) throws Exception
	{
		validateFileExtension(filePath, ".csv");
		return (List<String[]>) getFileContent(filePath);
	}

	public JSONObject getJSONFileContent(String filePath) throws Exception
	{
		validateFileExtension(filePath, ".json");
		return (JSONObject) getFileContent(filePath);
	}

	public Properties getPropertiesFileContent(String filePath) throws Exception
	{
		validateFileExtension(filePath, ".properties");
		return (Properties) getFileContent(filePath);
	}

	public byte[] getBinaryFileContent(String filePath) throws Exception
	{
		validateBinaryFileExtension(filePath);
		// Only paths rejected by none of the four text suffixes get here, so the cached value is
		// the byte array.
		return (byte[]) getFileContent(filePath);
	}

	protected Logger getLogger()
	{
		return MigrationFileReader.LOGGER;
	}

	private static synchronized void init(Long migrationRequestId, String currentDC)
	{
		if(instance == null)
		{
			instance = new MigrationFileReader(migrationRequestId, currentDC);
		}
	}

	private Object getFileContent(String filePath) throws Exception
	{
		// ConcurrentHashMap runs the loader only while the key is absent, so parallel callers of
		// one path share a single parse.
		return fileNameVsContent.computeIfAbsent(filePath, LuckyLambdas.rethrow(this::loadFileContent));
	}

	private Object loadFileContent(String filePath) throws IOException, CsvException
	{
		try (InputStream inputStream = DataMigration.class.getClassLoader().getResourceAsStream(basePath.resolve(filePath).toString().replace(File.separatorChar, '/')))
		{
			if(inputStream == null)
			{
				// FileNotFoundException is an IOException, so the catch below logs it before it
				// propagates.
				throw new FileNotFoundException(String.format("[%s] (No such file)", filePath));
			}
			if(filePath.endsWith(".properties"))
			{
				Properties properties = new Properties();
				properties.load(inputStream);
				return properties;
			}
			if(filePath.endsWith(".txt"))
			{
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE))
				{
					// Lines are collected while the reader is still open and come back without
					// their line terminators.
					return bufferedReader.lines().collect(Collectors.toList());
				}
			}
			if(filePath.endsWith(".csv"))
			{
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE);
					 CSVReader csvReader = new CSVReader(bufferedReader))
				{
					// Every record, including any header row, becomes one String[] in file order.
					return csvReader.readAll();
				}
			}
			if(filePath.endsWith(".json"))
			{
				StringBuilder fileContent = new StringBuilder();
				try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE))
				{
					char[] tokens = new char[BUFFER_SIZE];
					int size;
					// Only the first size chars are appended, since the last chunk is usually
					// shorter than the buffer.
					while((size = bufferedReader.read(tokens)) != -1)
					{
						fileContent.append(tokens, 0, size);
					}
				}
				// The text must hold one JSON object at top level; a JSONException is not caught
				// below, so it is not logged here.
				return new JSONObject(fileContent.toString());
			}
			// Any other extension is read as raw bytes
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Any suffix not matched above ends here and is copied into memory in 8192-byte
			// chunks.
			byte[] buffer = new byte[BUFFER_SIZE];
			int size;
			while((size = inputStream.read(buffer)) != -1)
			{
				byteArrayOutputStream.write(buffer, 0, size);
			}
			return byteArrayOutputStream.toByteArray();
		}
		catch(IOException | CsvException exception)
		{
			// Logs both paths for diagnosis, then rethrows the same exception unchanged.
			getLogger().log(Level.SEVERE, String.format("[Migration File Reader] - Exception occurred while reading input file. Given filePath - [%s], basePath - [%s]", filePath, basePath), exception);
			throw exception;
		}
	}

	private void validateFileExtension(String filePath, String fileExtension) throws IllegalArgumentException
	{
		if(!filePath.endsWith(fileExtension))
		{
			// substring(1) drops the leading dot, so ".csv" reads as "csv" in the message.
			throw new IllegalArgumentException(String.format("Invalid file extension given for %s file. Given filePath - [%s]", fileExtension.substring(1), filePath));
		}
	}

	private void validateBinaryFileExtension(String filePath) throws IllegalArgumentException
	{
		// Rejecting the four parsed suffixes means a cached parsed object is never returned as
		// bytes.
		if(filePath.endsWith(".txt") || filePath.endsWith(".csv") || filePath.endsWith(".json") || filePath.endsWith(".properties"))
		{
			throw new IllegalArgumentException(String.format("Invalid file extension given for binary file. Given filePath - [%s]", filePath));
		}
	}
}
