/*
 * Stand-in for the message-queue client's exception, which no registry serves.
 */
package com.zoho.commons.queue.exception;

public class ZCLQueueException extends Exception {

    public ZCLQueueException(Throwable cause) {
        super(cause);
    }
}
