/*
 * Gson reads the JSON key "Android" into androidVersion, and platformList holds name/value pairs.
 */
package com.bratelio.cashier.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VersionConfig {

    //版本信息
    @SerializedName("Android")
    public String androidVersion;

    public List<ConfigEntry> platformList;

    public static class ConfigEntry {
        public String name;
        public String value;
    }
}
