/*
 * A mutable wrapper around one text string. Unlike the beans above, it is not Serializable.
 */
package com.bratelio.cashier.bean;

public class TextHolderBean {
    public TextHolderBean(String text) {
        this.text = text;
    }
    public String text;
}
