/*
 * Maps a resource name to its id in the app's own package through Resources.getIdentifier, with
 * one wrapper per resource type. Every alias only passes through to one of those wrappers, so the
 * lookup for a type is changed in one place. The names are the resource file and entry names as
 * packaged, and the looked-up ids can differ between builds.
 */
package app.sdk.core;

import android.content.Context;

/**
 * The SDK's one name-to-resource lookup. Every page, dialog and the game shell reach their
 * resources through it by name; each spelling the callers use is kept as one line.
 */
public class ResourceUtil {

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the package;
     * PayOverlay relies on this, skipping any pay way whose pay_way_ string has id 0.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) { return getIdentifier(context, name, "id"); }
    public static int getIdRes(Context context, String name) { return getId(context, name); }
    public static int getViewId(Context context, String name) { return getId(context, name); }
    public static int getResId(Context context, String name) { return getId(context, name); }

    public static int getLayoutId(Context context, String name) { return getIdentifier(context, name, "layout"); }
    public static int getLayout(Context context, String name) { return getLayoutId(context, name); }

    public static int getStyleId(Context context, String name) { return getIdentifier(context, name, "style"); }
    public static int getStyle(Context context, String name) { return getStyleId(context, name); }

    public static int getDrawableId(Context context, String name) { return getIdentifier(context, name, "drawable"); }
    public static int getDrawable(Context context, String name) { return getDrawableId(context, name); }
    public static int getDrawableRes(Context context, String name) { return getDrawableId(context, name); }

    /**
     * Icons are looked up among mipmaps, while getFallbackIconId looks the same name up among
     * drawables.
     */
    public static int getIconId(Context context, String name) { return getIdentifier(context, name, "mipmap"); }
    public static int getFallbackIconId(Context context, String name) { return getDrawableId(context, name); }

    /**
     * An unknown name gives id 0 here, and getString(0) throws Resources.NotFoundException rather
     * than returning null or an empty string.
     */
    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }
    public static String getStringRes(Context context, String name) { return getString(context, name); }
    public static String getStringResource(Context context, String name) { return getString(context, name); }
}
