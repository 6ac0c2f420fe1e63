/*
 * Loads migration input files from the class path and caches their parsed content. One shared
 * instance holds two base folders, one named after the migration class and one after the request
 * id, each followed by the data centre. A file is looked up under the class folder first, then
 * under the request folder. The typed getters check the extension, fetch through a cache keyed by
 * file name and cast the result. Because the parsed type is chosen from the same extension, the
 * cast matches. Each name is loaded at most once unless loading fails.
 */
package com.zoho.atom.agent.migration;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class MigrationFileReader {

    private static final Logger LOGGER = Logger.getLogger(MigrationFileReader.class.getName());

    private static final int BUFFER_SIZE = 8192;

    private static MigrationFileReader instance = null;
    private final Path migClassNameAsBasePath, requestIdAsBasePath;

    /**
     * Values are Properties, an unmodifiable list of lines or CSV rows, a JSONObject, or a byte
     * array. Because results are shared across threads, the lists are unmodifiable.
     */
    private final Map<String, Object> fileNameVsContent = new ConcurrentHashMap<>();

    private MigrationFileReader(String migClassName, Long migrationRequestId, String dc) {
        // e.g. request id 42 with data centre dc1 gives the base 42/dc1.
        this.requestIdAsBasePath = Path.of(String.valueOf(migrationRequestId), dc);
        this.migClassNameAsBasePath = Path.of(migClassName, dc);
    }

    /**
     * After the first call, arguments are ignored; a later call with another request id still
     * reads from the first request's folder.
     */
    static MigrationFileReader getInstance(String migClassName, Long migrationRequestId, String dc) {
        if (instance == null) {
            init(migClassName, migrationRequestId, dc);
        }
        return instance;
    }

    public List<String> getTextFileContent(String fileName) throws Exception {
        validateFileExtension(fileName, ".txt");
        // The cast holds because a .txt name was just checked and loadFileContent parses .txt into
        // a list of lines.
        return (List<String>) getFileContent(fileName);
    }

    public List<String[]> getCSVFileContent(String fileName) throws Exception {
        validateFileExtension(fileName, ".csv");
        return (List<String[]>) getFileContent(fileName);
    }

    public JSONObject getJSONFileContent(String fileName) throws Exception {
        validateFileExtension(fileName, ".json");
        return (JSONObject) getFileContent(fileName);
    }

    public Properties getPropertiesFileContent(String fileName) throws Exception {
        validateFileExtension(fileName, ".properties");
        return (Properties) getFileContent(fileName);
    }

    public byte[] getBinaryFileContent(String fileName) throws Exception {
        // Any other extension, including none, is read as raw bytes.
        validateBinaryFileExtension(fileName);
        return (byte[]) getFileContent(fileName);
    }

    protected Logger getLogger() {
        return LOGGER;
    }

    /**
     * Synchronized with a second null check, so concurrent first calls build only one instance.
     */
    private static synchronized void init(String migClassName, Long migrationRequestId, String dc) {
        if (instance == null) {
            instance = new MigrationFileReader(migClassName, migrationRequestId, dc);
        }
    }

    private Object getFileContent(String filePath) throws Exception {
        // computeIfAbsent loads each name once. If loading throws, nothing is cached, and a later
        // call tries again.
        return fileNameVsContent.computeIfAbsent(filePath, LuckyLambdas.rethrow(this::loadFileContent));
    }

    private Object loadFileContent(String filePath) throws IOException, CsvException {
        // Resource names use '/', so platform separators from Path are converted, e.g.
        // MyMigration\dc1\x.txt becomes MyMigration/dc1/x.txt.
        InputStream is = DataMigration.class.getClassLoader().getResourceAsStream(this.migClassNameAsBasePath.resolve(filePath).toString().replace(File.separatorChar, '/'));
        if (is == null) {
            is = DataMigration.class.getClassLoader().getResourceAsStream(this.requestIdAsBasePath.resolve(filePath).toString().replace(File.separatorChar, '/'));
        }
        if (is == null) {
            // The not-found case is thrown before the try below, so it is not logged here.
            throw new FileNotFoundException(String.format("[%s] (No such file)", filePath));
        }
        // Takes over whichever stream was found, so it is closed on every branch.
        try (InputStream inputStream = is) {
            if (filePath.endsWith(".properties")) {
                Properties properties = new Properties();
                properties.load(inputStream);
                return properties;
            } else if (filePath.endsWith(".txt")) {
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE)) {
                    // Lines are decoded as UTF-8 and returned without line terminators.
                    return bufferedReader.lines().collect(Collectors.toUnmodifiableList());
                }
            } else if (filePath.endsWith(".csv")) {
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE); CSVReader csvReader = new CSVReader(bufferedReader)) {
                    // Every row is read into memory with opencsv's default parser.
                    return Collections.unmodifiableList(csvReader.readAll());
                }
            } else if (filePath.endsWith(".json")) {
                StringBuilder content = new StringBuilder();
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), BUFFER_SIZE)) {
                    char[] buffer = new char[BUFFER_SIZE];
                    int bytesRead;
                    // The whole text is read first, because JSONObject parses one complete
                    // document.
                    while ((bytesRead = bufferedReader.read(buffer)) != -1) {
                        content.append(buffer, 0, bytesRead);
                    }
                }
                return new JSONObject(content.toString());
            } else {
                // Anything else is copied byte for byte into memory.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                return output.toByteArray();
            }
        } catch (IOException | CsvException exception) {
            // Logs the name with both base paths to help locate the file, then rethrows unchanged.
            getLogger().log(Level.SEVERE, String.format("[Migration File Reader] - Exception occurred while reading input file. Given filePath - [%s], requestIdAsBasePath - [%s] migClassNameAsBasePath - [%s]", filePath, requestIdAsBasePath, migClassNameAsBasePath), exception);
            throw exception;
        }
    }

    private void validateFileExtension(String filePath, String expectedExtension) throws IllegalArgumentException {
        if (!filePath.endsWith(expectedExtension)) {
            // substring(1) drops the dot, so ".csv" is reported as csv.
            throw new IllegalArgumentException(String.format("Invalid file extension given for %s file. Given filePath - [%s]", expectedExtension.substring(1), filePath));
        }
    }

    private void validateBinaryFileExtension(String filePath) throws IllegalArgumentException {
        // Rejects the four parsed types, so the byte[] cast never meets cached content of another
        // type.
        if (filePath.endsWith(".txt") || filePath.endsWith(".csv") || filePath.endsWith(".json") || filePath.endsWith(".properties")) {
            throw new IllegalArgumentException(String.format("Invalid file extension given for binary file. Given filePath - [%s]", filePath));
        }
    }
}
