/*
 * Keeps an app-wide stack of live activities, pushed in order of creation, with helpers to close
 * them one at a time, by class, or in bulk. The single instance comes from getInstance(); callers
 * push with addActivity and drop with removeActivity, and every finish helper both removes entries
 * and calls finish() on them. Iteration over the Stack runs from bottom (oldest) to top (newest),
 * which decides which match "top" and "bottom" helpers pick. Null entries are tolerated: most
 * loops skip them, and finishAllTopTargetActivity stops at one.
 */
package com.lanbenia.shiwu;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

//堆栈式的Activity管理类

public class ActivityManager {
    /**
     * Index 0 is the bottom; push() appends at the end, which peek() and pop() treat as the top.
     */
    private Stack<Activity> mStack = new Stack<Activity>();

    /**
     * The holder class is initialised, and INSTANCE built, only on the first getInstance() call.
     */
    private static class SingletonHolder {
        private static final ActivityManager INSTANCE = new ActivityManager();
    }

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return ActivityManager.SingletonHolder.INSTANCE;
    }

    /**
     * 获取 activity 堆栈大小
     */
    public int size() {
        return mStack.size();
    }

    /**
     * 获取栈信息
     */
    public String getStackInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        // Null entries are skipped; each activity gets its own line with a trailing newline, so an
        // empty stack gives "".
        for (Activity activity : mStack) {
            if (activity != null) {
                stringBuilder.append(activity.toString()).append("\n");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 入栈,把activity压栈
     */
    public void addActivity(Activity activity) {
        mStack.push(activity);
    }

    /**
     * 出栈,把activity弹出栈
     */
    public void removeActivity(Activity activity) {
        // Removes only the first (bottom-most) equal entry and does not call finish(); this is the
        // counterpart for activities that are closing themselves.
        mStack.remove(activity);
    }

    /**
     * 获取当前最顶层的 activity
     */
    public Activity getTopActivity() throws Exception {
        // Callers must handle the checked Exception when nothing has been pushed; a pushed null
        // can still be returned.
        if (mStack.isEmpty()) {
            throw new Exception("Activity 栈为空");
        }
        return mStack.peek();
    }

    /**
     * 关闭最顶层 activity
     */
    public void finishTopActivity() {
        if (mStack.isEmpty()) {
            return;
        }
        Activity activity = mStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 关闭目标 activity
     *
     * @param target 目标 activity
     */
    public void finishTargetActivity(Activity target) {
        // On an empty stack, target is not finished either.
        if (mStack.isEmpty()) {
            return;
        }
        try {
            // Removes the bottom-most equal entry; the finish() in finally still runs if target
            // was not in the stack.
            mStack.remove(target);
        } catch (Exception ignored) {
        } finally {
            if (target != null) {
                target.finish();
            }
        }
    }

    /**
     * 关闭所有指定class的 activity
     */
    public void finishAllTargetActivityClass(Class<?> activityClass) {
        if (mStack.isEmpty()) {
            return;
        }
        Iterator<Activity> it = mStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity == null) {
                continue;
            }
            // Exact class match only, so subclasses of activityClass are kept.
            if (activity.getClass().equals(activityClass)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有非指定class的 activity
     */
    public void finishAllOtherTargetActivityClass(Class<?> activityClass) {
        Iterator<Activity> it = mStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity == null) {
                continue;
            }
            // Unlike the method above, no empty check is needed here: the iterator simply has
            // nothing to visit.
            if (!activity.getClass().equals(activityClass)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭栈中最顶层的指定class的 activity
     */
    public void finishTopTargetActivityClass(Class<?> activityClass) {
        Activity target = null;
        // The scan runs bottom to top and overwrites target on each match, so the last match found
        // is the top-most one.
        for (Activity activity : mStack) {
            if (activity != null && activity.getClass().equals(activityClass)) {
                target = activity;
            }
        }
        if (target != null) {
            finishTargetActivity(target);
        }
    }

    /**
     * 关闭除 target 以外的所有 activity
     *
     * @param target 目标 activity
     */
    public void finishOtherActivity(Activity target) {
        Iterator<Activity> it = mStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity == null) {
                continue;
            }
            // Equality here is Activity's identity-based equals, so another instance of the same
            // class is still finished; null entries stay in the stack.
            if (!activity.equals(target)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 以栈中最底部的指定class的 activity 为参考,关闭其之上的所有 activity。
     * 例如：A,B,C,A,B,C，A 为目标 activity 的话
     * 结果为：A
     */
    public void finishAllTopTargetActivityClass(Class<?> activityClass) {
        if (mStack.isEmpty()) {
            return;
        }
        Iterator<Activity> it = mStack.iterator();
        Activity topActivity = null;
        boolean notFound = true;
        // Breaks on the first match from the bottom. For A,B,C,A,B,C this picks the A at index 0,
        // so the later A at index 3 is finished along with the rest.
        while (it.hasNext()) {
            Activity item = it.next();
            if (item == null) {
                continue;
            } else {
                if (item.getClass().equals(activityClass)) {
                    notFound = false;
                    topActivity = item;
                    break;
                }
            }
        }
        if (notFound) {
            return;
        }
        finishAllTopTargetActivity(topActivity);
    }

    /**
     * 关闭指定 activity 之上的所有 activity,指定 activity 保留
     *
     * @param activity 保留的 activity
     */
    public void finishAllTopTargetActivity(Activity activity) {
        if (mStack.isEmpty()) {
            return;
        }
        // A non-null activity that is not in the stack stops here. With null, the loop below
        // finishes everything down to the bottom or to the first null entry.
        if (activity != null && mStack.search(activity) == -1) {
            return;
        }
        // 遇到空项时停止
        while (!mStack.isEmpty() && mStack.peek() != null) {
            Activity pop = mStack.pop();
            // The kept activity was popped only to be compared, so it is pushed back to remain the
            // top.
            if (pop.equals(activity)) {
                mStack.push(pop);
                break;
            }
            pop.finish();
        }
    }

    /**
     * 关闭全部 activity
     */
    public void finishAllActivity() {
        // Drains the stack from top to bottom, so the newest activity is finished first; null
        // entries are just discarded.
        while (mStack.size() > 0) {
            Activity pop = mStack.pop();
            if (pop != null) {
                pop.finish();
            }
        }
    }
}
