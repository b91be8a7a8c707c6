/*
 * Stand-in for FineReport's com.fr.config.MarketConfig (the app this server is registered as with FanRuan's
 * cloud operation-and-maintenance), which is not to be had. The app's name and id are settings: the system
 * properties fine.cloud.app.name and fine.cloud.app.id (unset: not registered).
 */
package com.fr.config;

public class MarketConfig {

    private static final MarketConfig INSTANCE = new MarketConfig();

    public static MarketConfig getInstance() {
        return INSTANCE;
    }

    public String getCloudOperationMaintenanceAppName() {
        return System.getProperty("fine.cloud.app.name");
    }

    public String getCloudOperationMaintenanceId() {
        return System.getProperty("fine.cloud.app.id");
    }
}
