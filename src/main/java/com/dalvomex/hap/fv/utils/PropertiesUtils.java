package com.dalvomex.hap.fv.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtils {

    /** The value of key in a .properties file among the assets; null when the file or key is missing. */
    public static String getProperty(Context context, String assetFile, String key) {
        try (InputStream in = context.getAssets().open(assetFile)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            return properties.getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }
}
