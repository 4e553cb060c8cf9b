package com.yanzhenjie.permission;

import androidx.annotation.NonNull;

/**
 * Fixing T to itself lets the inherited calls return g_2 for chaining.
 */
public interface g_2 extends h_2<g_2> {
    
    @NonNull
    g_2 e(f_2 action);
    
}
