// Part of the stand-in backend (no server of the app's maker can be had): the codes of what the H5 pages' bridge opens (signature, page-only screens),
// written from what the app sends and reads.
package stubserver;

import com.google.gson.JsonObject;

final class Bridge implements Backend.Group {
    private final Backend b;

    Bridge(Backend b) {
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
