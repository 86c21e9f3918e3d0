// Stand-in for Umeng share (com.umeng.socialize.bean): the share targets the app uses.
package com.umeng.socialize.bean;

/** Share target, with the package of the app that receives it. */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** Package name of the target's app. */
    public String getAppPackage() {
        return appPackage;
    }
}
