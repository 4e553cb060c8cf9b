// Stand-in for the JCore SDK's JCommonService (cn.jpush.android.service), which no registry
// serves: the service the app extends for the SDK to bind to; this stand-in has no connection, so
// it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
