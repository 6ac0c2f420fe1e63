/*
 * Holds fixed values shared by the migration code: the CSV characters both writers pass to
 * opencsv, a queue topic name, and the record keys and log type names for the remote output store.
 */
package com.zoho.atom.agent.migration;

public class DataMigrationConstants {

    // Output file Data.
    public static class CSVDelimiter {
        /**
         * Fields are comma-separated and double-quoted, with backslash escaping a quote inside a
         * field, e.g. a"b is written as "a\"b".
         */
        public static final Character SEPARATOR = ',';
        public static final Character QUOTE_CHAR = '"';
        public static final Character ESCAPE_CHAR = '\\';
        public static final String LINE_END_STR = "\n";
    }

    public static class ZQueue {
        public static final String TOPIC_NAME = "atom-data-migration";
    }

    public static class ZohoLogs {

        public static final String ZL_ORG_ID_KEY_NAME = "_zl_orgid";
        public static final String ZL_LOG_TYPE_KEY_NAME = "_zl_logtype";
        public static final String ZL_FORMAT_KEY_NAME = "_zl_format";
        public static final String ZL_FORMAT_KEY_VALUE = "1";

        /**
         * Fields of the one metadata record per file, matching the file id, instance id and file
         * name that AtomMigrationCSVWriter passes to writeFileMeta.
         */
        public static class OutputMetaLogType {
            public static final String LOG_TYPE_NAME = "atomdatamigrationoutputmeta";
            public static final String FILE_ID_FIELD_NAME = "file_id";
            public static final String INSTANCE_ID_FIELD_NAME = "instance_id";
            public static final String FILE_NAME_FIELD_NAME = "file_name";
            public static final String TIMESTAMP_FIELD_NAME = "_zl_timestamp";
        }

        /**
         * Fields of each row record, matching the file id, thread number and CSV text passed to
         * writeFileData.
         */
        public static class OutputDataLogType {
            public static final String LOG_TYPE_NAME = "atomdatamigrationoutputdata";
            public static final String FILE_ID_FIELD_NAME = "file_id";
            public static final String THREAD_ID_FIELD_NAME = "thread_id";
            public static final String DATA_FIELD_NAME = "data";
            public static final String TIMESTAMP_FIELD_NAME = "_zl_timestamp";
        }
    }
}
