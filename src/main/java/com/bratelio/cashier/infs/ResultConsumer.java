/*
 * Callback that takes one value and may throw any checked exception.
 */
package com.bratelio.cashier.infs;

/**
 * 接收一个结果
 */
public interface ResultConsumer<T> {

    void accept(T t) throws Exception;
}
