/*
 * Stand-in for the upgrade framework's handler base, which no registry serves. The framework calls
 * handleCustomerDataUpdates once per data space and handleTableUpdates once per schema.
 */
package com.adventnet.sas.upgrade.isu;

public abstract class UpgradeHandler {

    public abstract void handleCustomerDataUpdates(long oldVersion, boolean isReverting) throws Exception;

    public abstract void handleTableUpdates(long oldVersion, boolean isReverting) throws Exception;
}
