/*
 * Process-wide singleton that resolves resource IDs by name in the app's own package, then reads
 * strings and string arrays through those IDs.
 */
package com.bravano.findarsdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

    /**
     * Created once from the first Context passed. Later getInstance calls reuse it and ignore
     * their argument.
     */
    private static ResourceUtil instance;

    private Resources resources;
    private Context context;

    private ResourceUtil(Context c) {
        this.context = c;
        resources = context.getResources();
    }

    public static ResourceUtil getInstance(Context c) {
        if (instance == null) {
            instance = new ResourceUtil(c);
        }

        return instance;
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists.
     */
    private int getIdentifier(String name, String type) {
        String packageNamme = context.getPackageName();

        return resources.getIdentifier(name, type, packageNamme);
    }

    public int getLayoutIdentifier(String iden) {
        return getIdentifier(iden, "layout");
    }

    public int getIdIdentifier(String iden) {
        return getIdentifier(iden, "id");
    }

    public int getDrawableIdentifier(String iden) {
        return getIdentifier(iden, "drawable");
    }

    public int getStringIdentifier(String iden) {
        return getIdentifier(iden, "string");
    }

    public int getStyleIdentifier(String iden) {
        return  getIdentifier(iden, "style");
    }

    /**
     * An unknown name yields ID 0, and Resources.getString then throws
     * Resources.NotFoundException. getStringArray behaves the same way.
     */
    public String getString(String iden) {
        return resources.getString(getStringIdentifier(iden));
    }

    public int getAnimIdentifier(String iden) {
        return getIdentifier(iden, "anim");
    }

    public String[] getStringArray(String iden) {
        return resources.getStringArray(getIdentifier(iden, "array"));
    }

}
