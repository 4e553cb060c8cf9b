/*
 * Finds accessibility nodes beneath a root node, either by view id or by text. The static
 * factories return nested matchers that also implement NodeQuery, so callers cast the result to
 * NodeQuery to search. Each query calls the platform lookup on AccessibilityNodeInfo and recycles
 * every found node it does not return, which leaves the returned nodes to the caller.
 */
package com.bratelio.cashier.service;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeMatcher<T> {
    public static Rect bounds = new Rect();
    /**
     * The view id or text handed to the platform lookup.
     */
    protected final T target;
    /**
     * Read only by the text matcher; the view id matcher fixes it at true.
     */
    protected final boolean exactMatch;

    /* 构建 */
    public static NodeMatcher byViewId(@NonNull String viewId) {
        return new ViewIdNodeMatcher(viewId);
    }

    public static NodeMatcher byText(@NonNull String text, boolean exactMatch) {
        return new TextNodeMatcher(text, exactMatch);
    }

    private NodeMatcher(@NonNull T target, boolean exactMatch) {
        this.target = target;
        this.exactMatch = exactMatch;
    }

    public abstract boolean matches(AccessibilityNodeInfo node);

    //===================================================
    //===== base matcher
    //===================================================
    public interface NodeQuery {
        /**
         * Returned nodes are not recycled here, so releasing them falls to the caller.
         */
        @Nullable
        List<AccessibilityNodeInfo> findAll(AccessibilityNodeInfo node);

        /**
         * Returns one node or null; the other found nodes are recycled first.
         */
        @Nullable
        AccessibilityNodeInfo findFirst(AccessibilityNodeInfo node);
    }


    //===================================================
    //===== ViewIdNodeMatcher
    //===================================================
    private static class ViewIdNodeMatcher extends NodeMatcher<String> implements NodeQuery {
        private ViewIdNodeMatcher(@NonNull String viewId) {
            super(viewId, true);
        }

        @Override
        public boolean matches(AccessibilityNodeInfo node) {
            return true;
        }

        @Nullable
        @Override
        public List<AccessibilityNodeInfo> findAll(AccessibilityNodeInfo node) {
            // Returns the platform list unchanged, with no null check, emptiness check or
            // recycling.
            List<AccessibilityNodeInfo> result = node.findAccessibilityNodeInfosByViewId(target);
            return result;
        }

        @Nullable
        @Override
        public AccessibilityNodeInfo findFirst(AccessibilityNodeInfo node) {
            List<AccessibilityNodeInfo> result = node.findAccessibilityNodeInfosByViewId(target);
            if (CollectionUtils.isEmpty(result)) {
                return null;
            }
            // Starting at index 1 recycles every node but the first, which is the one returned.
            for (int idx = 1; idx < result.size(); idx++) {
                result.get(idx).recycle();
            }
            return result.get(0);
        }
    }

    private static class TextNodeMatcher extends NodeMatcher<String> implements NodeQuery {
        private TextNodeMatcher(@NonNull String text, boolean exactMatch) {
            super(text, exactMatch);
        }

        @Override
        public boolean matches(AccessibilityNodeInfo node) {
            return true;
        }

        @Nullable
        @Override
        public List<AccessibilityNodeInfo> findAll(AccessibilityNodeInfo node) {
            List<AccessibilityNodeInfo> result = node.findAccessibilityNodeInfosByText(target);
            // No results give null, whereas exact mode with results but no equal text gives an
            // empty list.
            if (CollectionUtils.isEmpty(result)) {
                return null;
            }
            // The text lookup can return nodes whose text merely contains the target, so exact
            // mode keeps only nodes whose full text equals it and recycles the rest, including
            // nodes with no text; e.g. target "Pay" over ["Pay", "Pay now"] keeps only the first.
            if (exactMatch) {
                List<AccessibilityNodeInfo> exactMatchResult = new ArrayList<>();
                for (AccessibilityNodeInfo item : result) {
                    if (item.getText() != null && target.equals(item.getText().toString())) {
                        exactMatchResult.add(item);
                    } else {
                        item.recycle();
                    }
                }
                return exactMatchResult;
            } else {
                return result;
            }
        }

        @Nullable
        @Override
        public AccessibilityNodeInfo findFirst(AccessibilityNodeInfo node) {
            List<AccessibilityNodeInfo> result = node.findAccessibilityNodeInfosByText(target);
            if (CollectionUtils.isEmpty(result)) {
                return null;
            }
            if (exactMatch) {
                AccessibilityNodeInfo matched = null;
                for (AccessibilityNodeInfo item : result) {
                    // Only the first equal node is kept; later equal nodes are recycled too, and
                    // when nothing matches null is returned.
                    if (matched == null && item.getText() != null && target.equals(item.getText().toString())) {
                        matched = item;
                    } else {
                        item.recycle();
                    }
                }
                return matched;
            } else {
                for (int idx = 1; idx < result.size(); idx++) {
                    result.get(idx).recycle();
                }
                return result.get(0);
            }
        }
    }
}
