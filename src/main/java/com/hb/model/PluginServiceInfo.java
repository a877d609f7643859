/*
 * Holds a plugin's package name and one ServiceInfo side by side; both are final and set only
 * here.
 */
package com.hb.model;

import android.content.pm.ServiceInfo;

/**
 * A service a plugin declares, with the plugin's package.
 */
public class PluginServiceInfo {
    public final String packageName;
    public final ServiceInfo info;

    public PluginServiceInfo(String packageName, ServiceInfo info) {
        this.packageName = packageName;
        this.info = info;
    }
}
