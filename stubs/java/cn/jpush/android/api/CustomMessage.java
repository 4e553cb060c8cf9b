// Stand-in for the JPush SDK's CustomMessage (cn.jpush.android.api), which no registry serves:
// a custom (pass-through) message as JPushMessageReceiver.onMessage gets it.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String message;
    public String extra;

    public CustomMessage(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
