/*
 * Wraps an Activity so permission code can check for a rationale and start activities for a result
 * without caring what hosts the request; FragmentTarget overrides the two calls that differ for a
 * Fragment.
 */
package target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

/**
 * <p>以Activity为目标的权限请求。</p>
 * */
public class ActivityTarget {
    
    private Activity activity;
    
    public ActivityTarget(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * The Activity serves as the Context, for example for the package name SettingExecutor reads.
     */
    public Context getContext() {
        return activity;
    }
    
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
    
    /**
     * <p>每个权限都还能再次申请（没有被勾选“不再询问”）时返回true。</p>
     * */
    public boolean checkPermissions(String[] permissions) {
        // An empty array returns true; a single permission that was never requested or was refused
        // with "don't ask again" makes the whole check false.
        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }
    
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
    
}
