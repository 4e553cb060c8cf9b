/*
 * Lists the password keypad keys, each carrying the text it adds: digit keys carry their digit,
 * and KEY_DELETE carries an empty string.
 */
package com.bratelio.cashier.infs;

/**
 * 密码键盘的按键
 */
public enum KeyType {
    KEY_NUM_0("0"),
    KEY_NUM_1("1"),
    KEY_NUM_2("2"),
    KEY_NUM_3("3"),
    KEY_NUM_4("4"),
    KEY_NUM_5("5"),
    KEY_NUM_6("6"),
    KEY_NUM_7("7"),
    KEY_NUM_8("8"),
    KEY_NUM_9("9"),
    KEY_DELETE("");

    private final String value;

    KeyType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
