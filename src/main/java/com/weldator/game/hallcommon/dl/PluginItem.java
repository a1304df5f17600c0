/*
 * Plain mutable holder for one plugin: its parsed PackageInfo, the apk file path and the names of
 * its launcher activity and service, with a toString for logging.
 */
package com.weldator.game.hallcommon.dl;

import android.content.pm.PackageInfo;

public final class PluginItem
{
    public PackageInfo packageInfo;//插件包信息
    public String pluginPath; // apk文件地址
    public String launcherActivityName;//默认activity
    public String launcherServiceName;

    @Override
    public final String toString() {
        return "PluginItem{" +
                "packageInfo=" + packageInfo +
                ", pluginPath='" + pluginPath + '\'' +
                ", launcherActivityName='" + launcherActivityName + '\'' +
                ", launcherServiceName='" + launcherServiceName + '\'' +
                '}';
    }
}
