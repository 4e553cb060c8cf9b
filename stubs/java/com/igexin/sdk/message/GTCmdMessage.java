// Stand-in for the GeTui SDK's GTCmdMessage (com.igexin.sdk.message), which no registry serves:
// the result of a command such as an alias binding; getAction() tells which command.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
