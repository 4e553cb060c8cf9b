/*
 * Task with no arguments or result that may throw checked exceptions.
 */
package com.bratelio.cashier.infs;

/**
 * 可抛出异常的任务
 */
public interface ThrowingRunnable {

    void run() throws Exception;
}
