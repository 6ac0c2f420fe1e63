/*
 * Publishes migration output as JSON messages on a queue: one metadata record per output file and
 * any number of data records, linked by the same file id. Both public methods build a value object
 * stamped with the current time and pass it to produceMessage. That method adds a key object
 * carrying the org id and a log type that tells the two record kinds apart, then sends both as
 * strings.
 */
package com.zoho.atom.agent.migration.api;

import com.zoho.atom.agent.migration.DataMigrationConstants;
import com.zoho.commons.queue.exception.ZCLQueueException;
import com.zoho.commons.queue.producer.Producer;

import java.util.UUID;

import org.json.JSONObject;

public class MigrationOutputFileApi {

    private final String zohoLogsOrgId;

    public MigrationOutputFileApi(String zohoLogsOrgId) {
        this.zohoLogsOrgId = zohoLogsOrgId;
    }

    /**
     * A null fileId throws NullPointerException at toString before anything is sent.
     */
    public void writeFileMeta(UUID fileId, Long instanceId, String fileName) throws ZCLQueueException {
        JSONObject valueJson = new JSONObject();

        valueJson.put(DataMigrationConstants.ZohoLogs.OutputMetaLogType.FILE_ID_FIELD_NAME, fileId.toString());
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputMetaLogType.INSTANCE_ID_FIELD_NAME, instanceId);
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputMetaLogType.FILE_NAME_FIELD_NAME, fileName);
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputMetaLogType.TIMESTAMP_FIELD_NAME, System.currentTimeMillis());

        produceMessage(DataMigrationConstants.ZohoLogs.OutputMetaLogType.LOG_TYPE_NAME, valueJson);

    }

    public void writeFileData(UUID fileId, Long threadId, String data) throws ZCLQueueException {
        JSONObject valueJson = new JSONObject();

        valueJson.put(DataMigrationConstants.ZohoLogs.OutputDataLogType.FILE_ID_FIELD_NAME, fileId.toString());
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputDataLogType.THREAD_ID_FIELD_NAME, threadId);
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputDataLogType.DATA_FIELD_NAME, data);
        valueJson.put(DataMigrationConstants.ZohoLogs.OutputDataLogType.TIMESTAMP_FIELD_NAME, System.currentTimeMillis());

        produceMessage(DataMigrationConstants.ZohoLogs.OutputDataLogType.LOG_TYPE_NAME, valueJson);

    }

    /**
     * Meta and data records differ only in logType; format is always "1".
     */
    private void produceMessage(String logType, JSONObject valueJson) throws ZCLQueueException {
        JSONObject keyJson = new JSONObject();

        keyJson.put(DataMigrationConstants.ZohoLogs.ZL_ORG_ID_KEY_NAME, this.zohoLogsOrgId);
        keyJson.put(DataMigrationConstants.ZohoLogs.ZL_LOG_TYPE_KEY_NAME, logType);
        keyJson.put(DataMigrationConstants.ZohoLogs.ZL_FORMAT_KEY_NAME, DataMigrationConstants.ZohoLogs.ZL_FORMAT_KEY_VALUE);

        Producer
                .getInstance(DataMigrationConstants.ZQueue.TOPIC_NAME)
                .send(keyJson.toString(), valueJson.toString());

    }

}
