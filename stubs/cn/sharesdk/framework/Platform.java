// Stand-in for ShareSDK's Platform: a share target known by its name ("Wechat", "WechatMoments").
package cn.sharesdk.framework;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
