package example;

import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.upgrade.isu.UpgradeHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plays the upgrade framework for the sample migration. For each data space (userId:loginName)
 * and each schema (clusterIp/schemaName) on the command line it sets the thread's context and
 * calls the handler, as the framework does:
 * <pre>UpgradeRunner oldVersion [userId:loginName ...] [--schemas clusterIp/schemaName ...]</pre>
 * A call that throws is logged and the run goes on; the exit status is 1 when any failed.
 */
public class UpgradeRunner {

    private static final Logger LOGGER = Logger.getLogger(UpgradeRunner.class.getName());

    public static void main(String[] args) {
        UpgradeHandler upgradeHandler = new SampleMigration();
        long oldVersion = Long.parseLong(args[0]);
        boolean isSchema = false;
        boolean anyFailed = false;
        for (int i = 1; i < args.length; i++) {
            if ("--schemas".equals(args[i])) {
                isSchema = true;
                continue;
            }
            try {
                if (isSchema) {
                    String[] clusterIpAndSchemaName = args[i].split("/", 2);
                    SASThreadLocal.setClusterIp(clusterIpAndSchemaName[0]);
                    SASThreadLocal.setSchemaName(clusterIpAndSchemaName[1]);
                    upgradeHandler.handleTableUpdates(oldVersion, false);
                } else {
                    String[] userIdAndLoginName = args[i].split(":", 2);
                    SASThreadLocal.setUserId(Long.valueOf(userIdAndLoginName[0]));
                    SASThreadLocal.setLoginName(userIdAndLoginName[1]);
                    upgradeHandler.handleCustomerDataUpdates(oldVersion, false);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("Upgrade failed for [%s]", args[i]), e);
                anyFailed = true;
            }
        }
        System.exit(anyFailed ? 1 : 0);
    }
}
