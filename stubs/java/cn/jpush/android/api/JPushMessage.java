// Stand-in for the JPush SDK's JPushMessage (cn.jpush.android.api), which no registry serves:
// the result of an alias or tag operation, handed to JPushMessageReceiver.
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

public class JPushMessage implements Serializable {
    private final int sequence;
    private final String alias;
    private final Set<String> tags;
    private final int errorCode;

    JPushMessage(int sequence, String alias, Set<String> tags, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    /** 0 means the operation succeeded. */
    public int getErrorCode() {
        return errorCode;
    }
}
