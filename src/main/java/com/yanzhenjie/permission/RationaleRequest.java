package com.yanzhenjie.permission;

import androidx.annotation.NonNull;

/**
 * Fixing T to itself lets the inherited calls return RationaleRequest for chaining.
 */
public interface RationaleRequest extends Request<RationaleRequest> {
    
    @NonNull
    RationaleRequest rationale(RationaleListener action);
    
}
