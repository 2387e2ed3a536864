/*
 * Supplies app config. getInstance returns the session's lazily built config. loadDefaultConfig
 * reads the raw default_config resource into a ConfigBean.
 */
package com.sk.weichat.ui.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.bean.ConfigBean;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The config shipped with the app (res/raw/default_config.json), used when neither the server
 * nor the saved one gives any.
 */
public class ConfigCacheHelper {

    /**
     * The config in use, as the session holds it.
     */
    public static AppConfig getInstance(Context context) {
        return CoreManager.getInstance(context).getConfig();
    }

    public static ConfigBean loadDefaultConfig(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.default_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // An empty resource gives null. A missing resource, a read failure or bad JSON also
            // gives null through the catch.
            return scanner.hasNext() ? JSON.parseObject(scanner.next(), ConfigBean.class) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
