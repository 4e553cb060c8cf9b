package com.yanzhenjie.permission;

/**
 * Adds resume() beside the cancel() inherited from Cancelable; a caller must pick one of the two.
 */
public interface Rationale extends Cancelable {
    
    /**
     * 继续申请权限。
     * */
    void resume();
    
}
