/*
 * Holds a popup's type code and a payload of title, url and content.
 */
package com.bratelio.cashier.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class PopWindowBean extends BaseBean {

    /**
     * 弹框类型    01-强提醒  02-弱提醒
     */
    public String popType;

    public PopWindowData data;

    /**
     * Embeds data through its own toString; a null data prints as data=null.
     */
    @Override public String toString() {
        return "PopWindowBean{" +
            "popType='" + popType + '\'' +
            ", data=" + data +
            '}';
    }

    public static class PopWindowData implements Serializable {

        /**
         * 标题
         */
        public String title;

        /**
         * 跳转url
         */
        public String url;

        /**
         * 简介
         */
        public String content;

        /**
         * Calls Object.toString, which gives the class name and hash code rather than the title,
         * url or content.
         */
        @NonNull @Override public String toString() {
            return super.toString();
        }
    }
}
