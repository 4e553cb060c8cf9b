package com.yanzhenjie.permission;

import androidx.annotation.NonNull;

/**
 * T is the implementing type, so a, d and f return it and calls can chain.
 */
public interface Request<T extends Request> {
    
    @NonNull
    T a(int requestCode);
    
    @NonNull
    T d(String... permissions);
    
    T f(Object listener);
    
    void start();
    
}
