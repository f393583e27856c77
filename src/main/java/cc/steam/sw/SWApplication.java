package cc.steam.sw;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cc.steam.sw.action.UserAction;
import cc.steam.sw.node.UserNode;

/**
 * Holds the current user (the row UserAction keeps in SQLite), the "guide seen" flag and values
 * handed from one screen to the next.
 */
public class SWApplication extends Application {
    private static SWApplication instance;
    private UserNode userNode;
    private final Map<String, Object> activityIntent = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SWApplication getInstance() {
        return instance;
    }

    /**
     * The user of this run; first read from the database. A signed-out user stays here with
     * exitstatus 1.
     */
    public UserNode getUserNode() {
        if (userNode == null) {
            userNode = UserAction.getInstance().getUserNode();
        }
        return userNode;
    }

    public void setUserNode(UserNode userNode) {
        this.userNode = userNode;
    }

    /**
     * Signed in, not signed out, and not a visitor (a visitor's account is "").
     */
    public static boolean isLogin() {
        UserNode node = instance == null ? null : instance.getUserNode();
        return node != null && node.getExitstatus() == 0 && !"".equals(node.getAccount());
    }

    public String getToken() {
        UserNode node = getUserNode();
        return node == null ? "" : node.getToken();
    }

    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether the guide pages were already seen.
     */
    public boolean getSharedPreference() {
        return getSharedPreferences("sw", Context.MODE_PRIVATE).getBoolean("guide", false);
    }

    public void setSharedPreference(boolean seen) {
        getSharedPreferences("sw", Context.MODE_PRIVATE).edit().putBoolean("guide", seen).commit();
    }

    public void SetActivityIntent(String key, Object value) {
        activityIntent.put(key, value);
    }

    /**
     * Takes the value out: it is handed over once.
     */
    public Object GetActivityIntent(String key) {
        return activityIntent.remove(key);
    }

    /**
     * Reads the value and leaves it for the next reader.
     */
    public Object PeekActivityIntent(String key) {
        return activityIntent.get(key);
    }
}
