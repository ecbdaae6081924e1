// Stand-in for the JPush client SDK (a push host that can't run here): only the members this app calls.
// setAlias records the alias only.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static volatile String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    /** Stand-in only: the alias last given to setAlias. */
    public static String getRecordedAlias() {
        return alias;
    }
}
