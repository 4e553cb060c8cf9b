// Stand-in for the GeTui SDK's PushManager (com.igexin.sdk), which no registry serves. No server
// and no network: initialize switches local delivery on (see LocalPush) and gives the app a client
// id, the alias calls keep the alias here and report a command result, and each callback goes to
// the app's GTIntentService subclass (found among the manifest's services) on the main thread.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTCmdMessage;

import java.util.UUID;

public class PushManager {
    /** GTCmdMessage actions of the alias commands. */
    static final int BIND_ALIAS_RESULT = 10010;
    static final int UNBIND_ALIAS_RESULT = 10011;

    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;
    private IUserLoggerInterface logger;
    private String clientId;
    private String alias;

    interface Callback {
        void call(GTIntentService service, Context context);
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        final String cid = clientId;
        deliver(context, new Callback() {
            @Override
            public void call(GTIntentService service, Context context) {
                service.onReceiveClientId(context, cid);
            }
        });
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        log("bindAlias " + alias);
        deliverCommandResult(context, BIND_ALIAS_RESULT);
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        log("unBindAlias " + alias);
        deliverCommandResult(context, UNBIND_ALIAS_RESULT);
        return true;
    }

    private void deliverCommandResult(Context context, final int action) {
        deliver(context, new Callback() {
            @Override
            public void call(GTIntentService service, Context context) {
                service.onReceiveCommandResult(context, new GTCmdMessage(action));
            }
        });
    }

    /** Runs the callback on the app's intent service; false when not initialised or the app declares none. */
    boolean deliver(Context context, final Callback callback) {
        if (!initialized) {
            return false;
        }
        final Context ctx = context.getApplicationContext();
        final GTIntentService target = service(ctx);
        if (target == null) {
            log("no GTIntentService declared");
            return false;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                callback.call(target, ctx);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
        return true;
    }

    private GTIntentService service(Context ctx) {
        try {
            ServiceInfo[] services = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> c = Class.forName(info.name);
                if (GTIntentService.class.isAssignableFrom(c)) {
                    return (GTIntentService) c.getDeclaredConstructor().newInstance();
                }
            }
        } catch (Exception e) {
            log("GTIntentService not found: " + e);
        }
        return null;
    }

    private void log(String s) {
        if (logger != null) {
            logger.log(s);
        }
    }
}
