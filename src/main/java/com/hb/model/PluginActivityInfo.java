/*
 * Pairs a plugin's package name with one of its ActivityInfo entries; both are final and set only
 * by the constructor.
 */
package com.hb.model;

import android.content.pm.ActivityInfo;

/**
 * An activity or receiver a plugin declares, with the plugin's package.
 */
public class PluginActivityInfo {
    public final String packageName;
    public final ActivityInfo info;

    public PluginActivityInfo(String packageName, ActivityInfo info) {
        this.packageName = packageName;
        this.info = info;
    }
}
