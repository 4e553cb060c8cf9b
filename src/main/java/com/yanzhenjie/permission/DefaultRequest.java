/*
 * Runs one permission request: the builder methods store the request code, permissions, rationale
 * listener and callback object, and start works out which permissions are not yet granted. If all
 * are granted the callback runs at once; otherwise an optional rationale step may run, after which
 * resume attaches a headless PermissionFragment that asks the system. When the system answers, or
 * when cancel is called, callback rechecks the permissions and reflectively invokes the callback's
 * annotated methods whose value matches the request code.
 */
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import target.ActivityTarget;

/**
 * <p>
 * 默认的权限请求：未授权的权限由一个无界面的Fragment向系统申请，
 * 结果回调到callback中请求码相同的PermissionYes/PermissionNo方法。
 * </p>
 * */
class DefaultRequest implements RationaleRequest, Rationale {
    
    private ActivityTarget target;
    private int requestCode;
    private String[] permissions;
    private RationaleListener rationaleListener;
    private Object callback;
    /**
     * Set by start and read by resume, so resume must not run before start has found denied
     * permissions.
     */
    private String[] deniedPermissions;
    
    DefaultRequest(ActivityTarget target) {
        this.target = target;
    }
    
    @NonNull
    @Override
    public RationaleRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
    
    @NonNull
    @Override
    public RationaleRequest permission(String... permissions) {
        // Must be set before start, since getDeniedPermissions iterates this array.
        this.permissions = permissions;
        return this;
    }
    
    @NonNull
    @Override
    public RationaleRequest rationale(RationaleListener action) {
        this.rationaleListener = action;
        return this;
    }
    
    @Override
    public RationaleRequest callback(Object listener) {
        this.callback = listener;
        return this;
    }
    
    @Override
    public void start() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            callback();
            return;
        }
        deniedPermissions = denied.toArray(new String[denied.size()]);
        // 有权限之前被拒绝过（未勾选不再询问）时先说明原因。
        boolean rationale = false;
        for (String permission : deniedPermissions) {
            // OR-ing over all denied permissions shows the rationale if any one of them qualifies.
            rationale |= target.shouldShowRequestPermissionRationale(permission);
        }
        if (rationale && rationaleListener != null) {
            // Passing this lets the listener continue with resume or stop with cancel.
            rationaleListener.showRequestPermissionRationale(requestCode, this);
        } else {
            resume();
        }
    }
    
    @Override
    public void resume() {
        PermissionFragment fragment = new PermissionFragment();
        // Linking the request before the fragment is added lets its result reach callback.
        fragment.request = this;
        ((FragmentActivity) target.getContext()).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // commitNow above attaches the fragment synchronously, which requestPermissions needs; the
        // target's context must be a FragmentActivity for that cast.
        fragment.requestPermissions(deniedPermissions, requestCode);
    }
    
    @Override
    public void cancel() {
        // Cancelling still calls back: the state is rechecked, so usually the PermissionNo method
        // runs with the still-denied permissions.
        callback();
    }
    
    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Checked against the live context on each call, so both start and callback see the
            // state at that moment.
            if (ContextCompat.checkSelfPermission(target.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
    
    /**
     * <p>全部已授权时以全部权限回调PermissionYes，否则以被拒绝的权限回调PermissionNo。</p>
     * */
    private void callback() {
        if (callback == null) return;
        List<String> denied = getDeniedPermissions();
        boolean granted = denied.isEmpty();
        // getDeclaredMethods sees private methods but not inherited ones; every matching method is
        // invoked, so duplicates all run.
        for (Method method : callback.getClass().getDeclaredMethods()) {
            PermissionYes yes = method.getAnnotation(PermissionYes.class);
            PermissionNo no = method.getAnnotation(PermissionNo.class);
            // e.g. with requestCode 100 and one permission still denied, only methods annotated
            // PermissionNo(100) run, each receiving the denied list.
            if (granted ? yes != null && yes.value() == requestCode : no != null && no.value() == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(callback, granted ? Arrays.asList(permissions) : denied);
                } catch (Exception e) {
                    // A failing callback method is printed and skipped, and the loop moves on to
                    // further matches.
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * <p>只用来申请权限并接收结果，收到结果后移除自己。</p>
     * */
    public static class PermissionFragment extends Fragment {
        
        DefaultRequest request;
        
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Removes itself before calling back; commitAllowingStateLoss lets removal go ahead
            // even after the activity has saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // request is null when the system recreated this fragment, because the field is not
            // saved; then no callback runs.
            if (request != null) request.callback();
        }
    }
    
}
