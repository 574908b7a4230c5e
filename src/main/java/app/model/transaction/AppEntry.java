/*
 * Groups the name, package name, version string and icon of one app into a single serializable
 * object.
 */
package app.model.transaction;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppEntry implements Serializable {
    public String name;
    public String packageName;
    public String version;
    public Drawable icon;

    public AppEntry(String name, String packageName, String version, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.icon = icon;
    }
}
