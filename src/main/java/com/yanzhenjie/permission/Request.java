package com.yanzhenjie.permission;

import androidx.annotation.NonNull;

/**
 * T is the implementing type, so requestCode, permission and callback return it and calls can chain.
 */
public interface Request<T extends Request> {
    
    @NonNull
    T requestCode(int requestCode);
    
    @NonNull
    T permission(String... permissions);
    
    T callback(Object listener);
    
    void start();
    
}
