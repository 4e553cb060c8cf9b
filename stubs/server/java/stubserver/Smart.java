// Part of the stand-in backend (no server of the app's maker can be had): the codes of smart management, marketing and members,
// written from what the app sends and reads.
package stubserver;

import com.google.gson.JsonObject;

final class Smart implements Backend.Group {
    private final Backend b;

    Smart(Backend b) {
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
