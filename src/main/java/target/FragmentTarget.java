/*
 * Sends rationale checks and startActivityForResult through the Fragment, so the result comes back
 * to the fragment's onActivityResult; getContext still returns the host Activity.
 */
package target;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * <p>以Fragment为目标的权限请求，Fragment须已附着到Activity。</p>
 * */
public class FragmentTarget extends ActivityTarget {
    
    private Fragment fragment;
    
    public FragmentTarget(Fragment fragment) {
        // getActivity() is read only once here, so the target keeps the Activity the fragment had
        // at construction.
        super(fragment.getActivity());
        this.fragment = fragment;
    }
    
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
    
}
