// Part of the stand-in backend (no server of the app's maker can be had): the codes of the bills (real-time ledger, filters, listen mode),
// written from what the app sends and reads.
package stubserver;

import com.google.gson.JsonObject;

final class Bills implements Backend.Group {
    private final Backend b;

    Bills(Backend b) {
        this.b = b;
    }

    @Override
    public Backend.Ok call(int code, Backend.Session s, JsonObject p) {
        switch (code) {
            default:
                return null;
        }
    }
}
