/*
 * Publishes migration output as JSON messages on a queue: one metadata record per output file and
 * any number of data records, linked by the same file id. Both public methods build a value object
 * stamped with the current time and pass it to produceMessage. That method adds a key object
 * carrying the org id and a log type that tells the two record kinds apart, then sends both as
 * strings.
 */
package com.zoho.atom.agent.migration.api;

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

        valueJson.put("file_id", fileId.toString());
        valueJson.put("instance_id", instanceId);
        valueJson.put("file_name", fileName);
        valueJson.put("_zl_timestamp", System.currentTimeMillis());

        produceMessage("atomdatamigrationoutputmeta", valueJson);

    }

    public void writeFileData(UUID fileId, Long threadId, String data) throws ZCLQueueException {
        JSONObject valueJson = new JSONObject();

        valueJson.put("file_id", fileId.toString());
        valueJson.put("thread_id", threadId);
        valueJson.put("data", data);
        valueJson.put("_zl_timestamp", System.currentTimeMillis());

        produceMessage("atomdatamigrationoutputdata", valueJson);

    }

    /**
     * Meta and data records differ only in logType; format is always "1".
     */
    private void produceMessage(String logType, JSONObject valueJson) throws ZCLQueueException {
        JSONObject keyJson = new JSONObject();

        keyJson.put("_zl_orgid", this.zohoLogsOrgId);
        keyJson.put("_zl_logtype", logType);
        keyJson.put("_zl_format", "1");

        Producer
                .getInstance("atom-data-migration")
                .send(keyJson.toString(), valueJson.toString());

    }

}
