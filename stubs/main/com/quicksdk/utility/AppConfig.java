// Stand-in for the host framework's channel configuration (the host that loads the channel adapter).
package com.quicksdk.utility;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Map<String, String> configValues = new HashMap<>();

    private AppConfig() {
        configValues.put("quicksdk_channel_name", "landie");
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getConfigValue(String key) {
        return configValues.get(key);
    }

    public int getChannelType() {
        return 1;
    }

    public String getProductCode() {
        return "example-product";
    }
}
