/*
 * Closes any number of Closeables, skipping nulls and ignoring IOException.
 */
package com.bratelio.cashier.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * 依次关闭，忽略 null 和关闭时的异常
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    // Only IOException is ignored; a runtime exception from close propagates and
                    // skips the remaining closeables.
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
