/*
 * Stand-in for the settings library, which no registry serves: settings are Java system
 * properties, for example -Dapp.home=/tmp/migration -Dproduction=true.
 */
package com.zoho.conf;

public class Configuration {

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(System.getProperty(key));
    }
}
