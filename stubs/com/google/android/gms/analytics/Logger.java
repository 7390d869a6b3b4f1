// Stand-in for Google Analytics' logger (Google Play services): it keeps the level it is given.
package com.google.android.gms.analytics;

public class Logger {
    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
