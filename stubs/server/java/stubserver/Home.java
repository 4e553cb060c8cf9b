// Part of the stand-in backend (no server of the app's maker can be had): the codes of the main shell and the home pages (start-up prompts, badges, dashboards),
// written from what the app sends and reads.
package stubserver;

import com.google.gson.JsonObject;

final class Home implements Backend.Group {
    private final Backend b;

    Home(Backend b) {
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
