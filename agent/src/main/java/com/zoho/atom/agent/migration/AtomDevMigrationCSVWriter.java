package com.zoho.atom.agent.migration;

import com.opencsv.CSVWriter;
import com.zoho.conf.Configuration;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AtomDevMigrationCSVWriter implements MigrationCSVWriter {

    private final BufferedWriter bufferedWriter;

    public AtomDevMigrationCSVWriter(Long instanceId, String fileName) throws Exception {
        Path filePath = Paths.get(Configuration.getString("app.home"))
                .resolve("ATOM").resolve("migration").resolve(instanceId.toString()).resolve(fileName);
        // Creates the per-instance folder first, because FileWriter does not create missing parent
        // folders.
        Files.createDirectories(filePath.getParent());
        bufferedWriter = new BufferedWriter(new FileWriter(filePath.toFile(), true));
    }

    @Override
    public void write(String[] row) throws Exception {
        if (row == null || row.length == 0) {
            return;
        }
        try (StringWriter stringWriter = new StringWriter();
             CSVWriter csvWriter = new CSVWriter(stringWriter, DataMigrationConstants.CSVDelimiter.SEPARATOR, DataMigrationConstants.CSVDelimiter.QUOTE_CHAR, DataMigrationConstants.CSVDelimiter.ESCAPE_CHAR, DataMigrationConstants.CSVDelimiter.LINE_END_STR)
        ) {
            csvWriter.writeNext(row);
            // writeNext quotes every field and adds a line end, so trim removes only that line
            // end; exactly one line end is then written here.
            bufferedWriter.write(stringWriter.toString().trim());
            bufferedWriter.write(DataMigrationConstants.CSVDelimiter.LINE_END_STR);
        }
    }

    @Override
    public void close() throws Exception {
        if (bufferedWriter != null) {
            bufferedWriter.close();
        }
    }
}
