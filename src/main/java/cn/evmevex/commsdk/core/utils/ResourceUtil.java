/*
 * Maps resource names to ids at run time through Resources.getIdentifier, always searching the
 * package of the given context. The context must therefore belong to the host app. Each public
 * method fixes the resource type: getId(activity, "btn_register") looks up an id named
 * btn_register, while getStyleId looks among styles. The name is resolved again on every call.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK works whatever ids the host app's build gives them.
 * A name that does not exist gives 0.
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
