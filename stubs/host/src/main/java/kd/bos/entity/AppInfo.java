// Stand-in for the host platform's application info (AppInfo), a row of t_meta_bizapp.
package kd.bos.entity;

public class AppInfo {
    private final String appId;

    public AppInfo(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
