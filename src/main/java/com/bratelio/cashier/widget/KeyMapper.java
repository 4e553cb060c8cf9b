/*
 * Maps integer key codes to KeyType values through a static table filled once when the class
 * loads. getKey is a plain map read, so any code not registered, such as 65 for 'A', yields null
 * and callers must handle that.
 */
package com.bratelio.cashier.widget;

import com.bratelio.cashier.infs.KeyType;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyMapper {
    private static final Map<Integer, KeyType> keyMap;

    static {
        keyMap = new HashMap<>();
        // ASCII codes of '0'..'9'; -10 stands for delete
        keyMap.put(48, KeyType.KEY_NUM_0);
        keyMap.put(49, KeyType.KEY_NUM_1);
        keyMap.put(50, KeyType.KEY_NUM_2);
        keyMap.put(51, KeyType.KEY_NUM_3);
        keyMap.put(52, KeyType.KEY_NUM_4);
        keyMap.put(53, KeyType.KEY_NUM_5);
        keyMap.put(54, KeyType.KEY_NUM_6);
        keyMap.put(55, KeyType.KEY_NUM_7);
        keyMap.put(56, KeyType.KEY_NUM_8);
        keyMap.put(57, KeyType.KEY_NUM_9);
        keyMap.put(-10, KeyType.KEY_DELETE);

    }

    /**
     * 键映射
     */
    public static KeyType getKey(int keyCode) {
        return keyMap.get(keyCode);
    }

}
