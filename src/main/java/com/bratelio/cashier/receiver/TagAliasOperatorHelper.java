/*
 * Sends JPush alias and tag operations described by an AliasRequest, each tagged with a sequence
 * number from the caller, and logs the JPushMessage results that come back. The singleton is
 * created lazily without locking. The public static sequence counter is neither read nor changed
 * here; execute uses only the sequence passed to it.
 */
package com.bratelio.cashier.receiver;

import android.content.Context;

import com.bratelio.cashier.utils.LogUtils;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送的别名/标签操作，结果由MyJPushMessageReceiver转回这里记录
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    /**
     * 每次操作取一个新的序号，结果按序号对应
     */
    public static int sequence = 1;
    private static TagAliasOperatorHelper instance;

    private TagAliasOperatorHelper() {
    }

    public static TagAliasOperatorHelper getInstance() {
        // Created on first use with no synchronization.
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * isBind为true时操作别名，否则操作标签；action 2 设置，3 删除。
     * 请求的字段在这里就读出，调用方之后改动同一个请求不影响本次操作。
     */
    public void execute(Context context, int sequence, AliasRequest request) {
        // Logs every request before it is dispatched, including unsupported actions.
        LogUtils.logDebugTag(TAG, "sequence=" + sequence + " action=" + request.action + " isBind=" + request.isBind
                + " alias=" + request.alias + " tags=" + request.tags);
        switch (request.action) {
            case 2:
                if (request.isBind) {
                    JPushInterface.setAlias(context, sequence, request.alias);
                } else {
                    JPushInterface.setTags(context, sequence, request.tags);
                }
                break;
            case 3:
                if (request.isBind) {
                    // Deleting an alias takes no alias value, so request.alias is not used here.
                    JPushInterface.deleteAlias(context, sequence);
                } else {
                    JPushInterface.deleteTags(context, sequence, request.tags);
                }
                break;
            // Any action other than 2 or 3 is only logged; nothing is sent to JPush.
            default:
                LogUtils.logErrorTag(TAG, "不支持的操作 action=" + request.action);
                break;
        }
    }

    /**
     * The three handlers ignore the context; each only passes its own label to logResult.
     */
    public void handleTagResult(Context context, JPushMessage message) {
        logResult("标签", message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        logResult("检查标签", message);
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        logResult("别名", message);
    }

    private void logResult(String what, JPushMessage message) {
        // Error code 0 means success. Failures log the sequence so they can be matched to the
        // execute call that used it.
        if (message.getErrorCode() == 0) {
            LogUtils.logDebugTag(TAG, what + "操作成功 sequence=" + message.getSequence()
                    + " alias=" + message.getAlias() + " tags=" + message.getTags());
        } else {
            LogUtils.logErrorTag(TAG, what + "操作失败 sequence=" + message.getSequence()
                    + " errorCode=" + message.getErrorCode());
        }
    }

    /**
     * Mutable holder with public fields that execute reads once, at call time.
     */
    public static class AliasRequest {
        public int action;
        public String alias;
        /**
         * 是否是绑定别名（否则为标签操作）
         */
        public boolean isBind;
        public Set<String> tags;
    }
}
