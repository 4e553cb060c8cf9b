package com.yanzhenjie.permission;

public interface b_2 {
    
    /**
     * 取消操作。
     * */
    void cancel();
    
}
