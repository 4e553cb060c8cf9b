/*
 * Holds one page's automation steps as a FIFO queue, copied from the varargs so steps come out in
 * the order passed, while the Step objects themselves may be shared between pages.
 */
package app.guide;

import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 一键优化的一页操作：SmartService（无障碍服务）按顺序取出并执行其中的步骤
 */
public class GuidePage {
    private final Queue<Step> steps;

    public GuidePage(Step... steps) {
        // Each page gets its own LinkedList, so polling one page's queue leaves other pages built
        // from the same Step objects intact.
        this.steps = new LinkedList<>(Arrays.asList(steps));
    }

    /**
     * SmartService polls the steps out, so a page runs once.
     */
    public Queue<Step> getSteps() {
        // Returns the live queue, not a copy.
        return steps;
    }

    public static class Step {
        /**
         * 1 点击文字(滚动查找) 2 设置文字旁的开关(滚动查找) 3 设置开关(不滚动) 4 打开页面(stepName为Intent action)
         * 5 点击文字(不滚动) 6 按view id设置开关 10 返回(直到看到"一键优化") 11 多等2秒
         */
        public int actionId;
        /**
         * In GuideProvider this is the Intent action for action 4, a label to find on screen for
         * other actions, and empty for action 10.
         */
        public String stepName;
        public boolean switchMode;
        /**
         * Set only on the action-4 step in GuideProvider, where it holds the "package:" uri of
         * this app.
         */
        public Uri uri;

        public Step(int actionId, String stepName, boolean switchMode, Uri uri) {
            this.actionId = actionId;
            this.stepName = stepName;
            this.switchMode = switchMode;
            this.uri = uri;
        }

        @Override
        public String toString() {
            return "Step{actionId=" + actionId + ", stepName='" + stepName + "', switchMode=" + switchMode + ", uri=" + uri + "}";
        }
    }
}
