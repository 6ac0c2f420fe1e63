/*
 * Stand-in for the message-queue client, whose server no registry serves. Each send appends one
 * line "key<TAB>value" to <queue.dir>/<topic>.log; queue.dir is a Java system property and
 * defaults to java.io.tmpdir.
 */
package com.zoho.commons.queue.producer;

import com.zoho.commons.queue.exception.ZCLQueueException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class Producer {

    private final String topic;

    private Producer(String topic) {
        this.topic = topic;
    }

    public static Producer getInstance(String topic) {
        return new Producer(topic);
    }

    public void send(String key, String value) throws ZCLQueueException {
        Path topicFile = Path.of(System.getProperty("queue.dir", System.getProperty("java.io.tmpdir")), topic + ".log");
        // One lock for every topic, so lines from several threads never interleave.
        synchronized (Producer.class) {
            try {
                Files.writeString(topicFile, key + "\t" + value + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new ZCLQueueException(e);
            }
        }
    }
}
