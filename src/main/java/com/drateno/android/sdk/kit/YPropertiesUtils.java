/*
 * Lazily created singleton that loads yodo1_basic_config.properties from the class path once and
 * answers key lookups from it for the rest of the process.
 */
package com.drateno.android.sdk.kit;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the basic config, the properties file yodo1_basic_config.properties shipped with the code.
 */
public class YPropertiesUtils {
    private static final String BASIC_CONFIG = "yodo1_basic_config.properties";
    private static YPropertiesUtils instance;
    private final Properties basicConfig = new Properties();

    /**
     * synchronized so that concurrent first calls create and load only one instance.
     */
    public static synchronized YPropertiesUtils getInstance() {
        if (instance == null) {
            instance = new YPropertiesUtils();
        }
        return instance;
    }

    private YPropertiesUtils() {
        // If the resource is absent, load gets a null stream and throws; the catch logs it and
        // leaves the properties empty, so every lookup then returns the default.
        try (InputStream in = YPropertiesUtils.class.getClassLoader().getResourceAsStream(BASIC_CONFIG)) {
            basicConfig.load(in);
        } catch (Exception e) {
            YLog.e("YPropertiesUtils", "cannot read " + BASIC_CONFIG, e);
        }
    }

    /**
     * @return the value, or "" when the key is missing
     */
    public String getBasicConfigValue(String key) {
        return basicConfig.getProperty(key, "");
    }
}
