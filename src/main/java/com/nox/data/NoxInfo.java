/*
 * fromJson parses the text once into a fresh, mutable holder.
 */
package com.nox.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest version the update service offers: its code, name and file.
 */
public class NoxInfo {
    public int versionCode;
    public String versionName;
    public String url;

    public static NoxInfo fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        NoxInfo info = new NoxInfo();
        // getInt and getString throw JSONException when versionCode or url is absent; optString
        // lets versionName be absent.
        info.versionCode = object.getInt("versionCode");
        info.versionName = object.optString("versionName");
        info.url = object.getString("url");
        return info;
    }
}
