/*
 * Resolves a color resource id to a color int through ContextCompat, using the context's theme.
 */
package com.gallarel.agentwebapplication.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class CommonUtils {

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
