/*
 * Sends migration output rows to a remote store instead of a file. Each distinct file name gets
 * one id, and its metadata is recorded once per JVM. Every row is then sent tagged with that file
 * id and a small number for the writing thread. The static maps are shared by all instances, so
 * writers for the same file name on any thread reuse the same file id.
 */
package com.zoho.atom.agent.migration;

import com.github.f4b6a3.uuid.UuidCreator;
import com.opencsv.CSVWriter;
import com.zoho.atom.agent.migration.api.MigrationOutputFileApi;
import com.zoho.commons.function.LuckyLambdas;

import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AtomMigrationCSVWriter implements MigrationCSVWriter {

    private final MigrationOutputFileApi migrationOutputFileApi;
    private final UUID currentFileId;
    private final long currentThreadId;

    private static final Map<String, UUID> FILE_IDS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> THREAD_IDS = new ConcurrentHashMap<>();
    private static final AtomicInteger THREAD_ID_GENERATOR = new AtomicInteger(1);

    public AtomMigrationCSVWriter(Long instanceId, String fileName, String zohoLogsOrgId) throws Exception {
        this.migrationOutputFileApi = new MigrationOutputFileApi(zohoLogsOrgId);

        // writeFileMeta runs only when the name is new. If it throws, no id is stored, and the
        // next writer for that name tries again.
        this.currentFileId = FILE_IDS.computeIfAbsent(fileName, LuckyLambdas.rethrow(key -> {
            UUID newFileId = UuidCreator.getTimeBasedWithRandom();
            migrationOutputFileApi.writeFileMeta(newFileId, instanceId, fileName);
            return newFileId;
        }));

        // JVM thread ids map to sequential numbers starting at 1, so the first writing thread gets
        // 1 and the second gets 2.
        this.currentThreadId = THREAD_IDS.computeIfAbsent(Thread.currentThread().getId(), k -> (THREAD_ID_GENERATOR.getAndIncrement()));

    }

    @Override
    public void write(String[] row) throws Exception {
        if (row == null || row.length == 0) {
            return;
        }
        String rowString;
        try (StringWriter stringWriter = new StringWriter();
             CSVWriter csvWriter = new CSVWriter(stringWriter, DataMigrationConstants.CSVDelimiter.SEPARATOR, DataMigrationConstants.CSVDelimiter.QUOTE_CHAR, DataMigrationConstants.CSVDelimiter.ESCAPE_CHAR, DataMigrationConstants.CSVDelimiter.LINE_END_STR)
        ) {
            csvWriter.writeNext(row);
            // With every field quoted, trim drops only the trailing line end, e.g. row {a, b}
            // becomes "a","b".
            rowString = stringWriter.toString().trim();
        }
        migrationOutputFileApi.writeFileData(currentFileId, currentThreadId, rowString);
    }

    @Override
    public void close() throws Exception {
        // No operation required for closing.
    }
}
