// Stand-in for the GeTui SDK's IUserLoggerInterface (com.igexin.sdk), which no registry serves:
// receives the SDK's log lines.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
