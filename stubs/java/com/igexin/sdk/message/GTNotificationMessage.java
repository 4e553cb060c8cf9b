// Stand-in for the GeTui SDK's GTNotificationMessage (com.igexin.sdk.message), which no registry
// serves: a notification that arrived or was clicked.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String title;
    private final String content;
    private final String pkgName;

    public GTNotificationMessage(String title, String content, String pkgName) {
        this.title = title;
        this.content = content;
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPkgName() {
        return pkgName;
    }
}
