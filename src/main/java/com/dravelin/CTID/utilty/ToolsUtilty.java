package com.dravelin.CTID.utilty;

import android.content.Context;

/** The SDK's resources are found by name in the host app's package. */
public class ToolsUtilty {

    public static int getResIdByTypeAndName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
