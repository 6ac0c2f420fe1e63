/*
 * Holds string constants for migration configuration: two properties file names, the keys read
 * from those properties, a suffix for per-user scope files, and labels for data-space selection
 * modes and schema migration.
 */
package com.zoho.atom.migration.common;

public class MigrationJarConstants {
    public static final String MIG_CONFIG_PROPERTIES_FILE_NAME = "migration_config.properties";
    public static final String MIG_DC_CONFIG_PROPERTIES_FILE_NAME = "migration_dc_config.properties";
    public static final String MIGRATION_REQUEST_ID_PROPERTY_NAME = "MIGRATION_REQUEST_ID";
    public static final String MIGRATION_INSTANCE_ID_PROPERTY_NAME = "MIGRATION_INSTANCE_ID";
    public static final String TARGET_DATA_SPACE_PROPERTY_NAME = "TARGET_DATA_SPACE";
    public static final String OUTPUT_ACCESS_ALLOWED_USER_NAMES_PROP_NAME = "OUTPUT_ACCESS_ALLOWED_USER_NAMES";
    public static final String USER_SCOPES_FILE_SUFFIX = "_scopeIds.txt";
    public static final String ZOHO_LOGS_ORG_ID_PROP_NAME = "ZOHO_LOGS_ORG_ID";

    /**
     * Unlike the upper-case property keys above, these values use mixed case with underscores, so
     * any code matching them by string must use this exact spelling.
     */
    public static final String SELECTED_DATA_SPACES = "Selected_DataSpaces";
    public static final String ACTIVE_DATA_SPACES = "Active_DataSpaces";
    public static final String ALL_DATA_SPACES = "All_DataSpaces";
    public static final String PUBLIC_DATA_SPACE = "Public_DataSpace";
    public static final String RUNTIME_DEFINED_DATA_SPACES = "Runtime_Defined_DataSpaces";
    public static final String SCHEMA_MIGRATION = "Schema_Migration";
}
