/*
 * Stand-in for the upgrade framework's per-thread context, which no registry serves. Whoever plays
 * the framework sets the values before each handle call; the migration reads them.
 */
package com.adventnet.sas.ds;

public class SASThreadLocal {

    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> LOGIN_NAME = new ThreadLocal<>();
    private static final ThreadLocal<String> CLUSTER_IP = new ThreadLocal<>();
    private static final ThreadLocal<String> SCHEMA_NAME = new ThreadLocal<>();

    public static Long getUserId() {
        return USER_ID.get();
    }

    public static void setUserId(Long userId) {
        USER_ID.set(userId);
    }

    public static String getLoginName() {
        return LOGIN_NAME.get();
    }

    public static void setLoginName(String loginName) {
        LOGIN_NAME.set(loginName);
    }

    public static String getClusterIp() {
        return CLUSTER_IP.get();
    }

    public static void setClusterIp(String clusterIp) {
        CLUSTER_IP.set(clusterIp);
    }

    public static String getSchemaName() {
        return SCHEMA_NAME.get();
    }

    public static void setSchemaName(String schemaName) {
        SCHEMA_NAME.set(schemaName);
    }
}
