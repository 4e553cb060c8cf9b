/*
 * Declares one action, cancel, for stopping something an implementer has started.
 */
package com.yanzhenjie.permission;

public interface Cancelable {
    
    /**
     * 取消操作。
     * */
    void cancel();
    
}
