package com.yanzhenjie.permission;

/**
 * The request code is passed along, so one listener can serve several requests and tell them
 * apart.
 */
public interface RationaleListener {
    
    /**
     * <p>需要向用户说明为什么申请权限时调用，用户同意后调用rationale的resume()，否则调用cancel()。</p>
     * */
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
    
}
