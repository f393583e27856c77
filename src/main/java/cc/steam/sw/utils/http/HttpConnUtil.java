package cc.steam.sw.utils.http;

import android.content.Context;

import cc.steam.sw.SWApplication;
import cc.steam.sw.utils.Utility;

/**
 * Network state for requests.
 */
public class HttpConnUtil {

    /**
     * Whether a network is connected; without a context the application's is used.
     */
    public static boolean checkNetworkConnectionState(Context context) {
        Context c = context != null ? context : SWApplication.getInstance();
        return c == null || Utility.isNetworkConnected(c);
    }
}
