// Stand-in for the GeTui SDK's GTTransmitMessage (com.igexin.sdk.message), which no registry
// serves: a pass-through message with its payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
