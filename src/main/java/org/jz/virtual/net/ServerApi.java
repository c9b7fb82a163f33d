/*
 * Server endpoints, each with a path beginning with a slash that getPath returns unchanged.
 */
package org.jz.virtual.net;

public enum ServerApi {
    APPUP("/api/appup"),
    STARTPAGEAD("/api/startpagead"),
    BANNER("/api/banner"),
    APPLISTAD("/api/applistad"),
    STATISTICS_START_UP("/api/statistics/startup"),
    STATISTICS_OPEN_APP("/api/statistics/openapp");

    private final String path;

    ServerApi(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
