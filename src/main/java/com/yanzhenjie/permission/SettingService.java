package com.yanzhenjie.permission;

/**
 * execute() opens the settings flow; cancel() from Cancelable is the refusal path.
 */
public interface SettingService extends Cancelable {
    
    /**
     * 具体执行逻辑。
     * */
    void execute();
    
}
