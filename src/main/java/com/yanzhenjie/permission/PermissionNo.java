/*
 * Annotation kept at runtime and allowed only on methods, so its request code can be read from the
 * method by reflection.
 */
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标记有权限被拒绝时回调的方法，value为请求码。</p>
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNo {
    
    int value();
    
}
