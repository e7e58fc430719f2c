/*
 * Reports whether the context's current resource configuration has landscape orientation; any
 * other value gives false.
 */
package cn.evmevex.support;

import android.content.Context;
import android.content.res.Configuration;

public class AppUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
