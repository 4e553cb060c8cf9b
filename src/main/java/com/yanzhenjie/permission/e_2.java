package com.yanzhenjie.permission;

public interface e_2 extends b_2 {
    
    /**
     * 继续申请权限。
     * */
    void resume();
    
}
