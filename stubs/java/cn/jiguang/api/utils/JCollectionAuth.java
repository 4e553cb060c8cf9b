// Stand-in for the JCore SDK's JCollectionAuth (cn.jiguang.api.utils), which no registry serves:
// records the user's consent; JPushInterface.init starts nothing without it.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth = true;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }

    public static boolean isAuth() {
        return auth;
    }
}
