package com.yanzhenjie.permission;

public interface j_2 extends b_2 {
    
    /**
     * 具体执行逻辑。
     * */
    void execute();
    
}
