// Stand-in for the GeTui SDK's PushService (com.igexin.sdk), which no registry serves: the service
// that holds the SDK's server connection. This stand-in has no connection (PushManager delivers
// locally), so the service does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
