/*
 * Offers static entry points for permission handling: it builds request objects and setting and
 * rationale dialogs, and checks whether permissions are held. An activity or fragment is wrapped
 * in its own target object, so the Activity and Fragment forms of each method differ only in that
 * wrapper. hasPermission requires both an allowed app-op mode and a runtime grant.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import target.ActivityTarget;
import target.FragmentTarget;

/**
 * <p>
 * 权限工具类，用于快捷使用权限请求SDK。
 * </p>
 * */
public class AndPermission {
    
    /**
     * <p>在Activity中创建设置框。</p>
     * */
    @NonNull
    public static SettingDialog defaultSettingDialog(@NonNull Activity activity,
                                  int requestCode) {
        SettingDialog dialog = new SettingDialog(activity, new SettingExecutor(new ActivityTarget(activity), requestCode));
        return dialog;
    }

    /**
     * <p>在Fragment中创建设置框。</p>
     * */
    @NonNull
    public static SettingDialog defaultSettingDialog(@NonNull Fragment fragment,
                                  int requestCode) {
        // The dialog's context comes from fragment.getActivity(), which is null when the fragment
        // is not attached.
        SettingDialog dialog = new SettingDialog(fragment.getActivity(), new SettingExecutor(new FragmentTarget(fragment), requestCode));
        return dialog;
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity,
                            @NonNull List<String> permissions) {
        // The result is the negation of the target's checkPermissions on the list copied to an
        // array, so that method alone decides the answer.
        boolean denied = !new ActivityTarget(activity).checkPermissions(permissions.toArray(new String[permissions.size()]));
        return denied;
    }

    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment,
                            @NonNull List<String> permissions) {
        boolean denied = !new FragmentTarget(fragment).checkPermissions(permissions.toArray(new String[permissions.size()]));
        return denied;
    }

    /**
     * <p>是否拥有权限。</p>
     * */
    public static boolean hasPermission(@NonNull Context context, @NonNull List<String> permissions) {
        // Below API 23, permissions are granted at install time, so every permission counts as
        // held.
        if (Build.VERSION.SDK_INT < 23) return true;

        for (String permission : permissions) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            // A permission with no matching app-op is skipped entirely, including the runtime
            // check below, so it can never make the result false.
            if (TextUtils.isEmpty(op)) continue;
            // MODE_IGNORED from noteProxyOp means the op is blocked, which counts as not held even
            // if the permission itself is granted.
            if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) == AppOpsManagerCompat.MODE_IGNORED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Reached when every permission passed both checks or was skipped, so an empty list
        // returns true.
        return true;
    }
    
    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        // This is the varargs form of hasPermission(Context, List) and has the same rules.
        return hasPermission(context, Arrays.asList(permissions));
    }

    /**
     * <p>需要申请权限时的提示。</p>
     * */
    @NonNull
    public static RationaleDialog rationaleDialog(@NonNull Context context, Rationale rationale) {
        RationaleDialog dialog = new RationaleDialog(context, rationale);
        return dialog;
    }
    
    @NonNull
    public static RationaleRequest with(@NonNull Activity activity) {
        // Each call returns a new request bound to this activity's target; nothing is shared
        // between requests.
        return new DefaultRequest(new ActivityTarget(activity));
    }
    
    @NonNull
    public static RationaleRequest with(@NonNull Fragment fragment) {
        return new DefaultRequest(new FragmentTarget(fragment));
    }
    
}
