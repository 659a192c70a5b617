/*
 * Tracks open activities in a static stack of weak references: push adds an entry on top, the pop
 * variants remove entries and can finish the activity, and the lookups search the stack. Because
 * the references are weak, an entry whose activity was collected stays in place with a null
 * referent; it still counts toward the size and leaves only when popped. The stack is static, so
 * the singleton is only a handle to it.
 */
package com.calsalia.app.maia.webkit.common;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalia.app.maia.base.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class PageManager {

    private static Stack<WeakReference<Activity>> activityStack = new Stack<>();

    private PageManager() {

    }

    private static final class InstanceHolder {
        private static final PageManager INSTANCE = new PageManager();
    }

    public final static PageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int currentStackSize() {

        if (activityStack != null) {
            return activityStack.size();
        } else {
            return 0;
        }
    }

    /**
     * Scans from the top, so the most recently pushed matching entry wins; returns -1 for a null
     * activity or when there is no match.
     */
    public int getActivityIndex(Activity activity) {
        int index = -1;
        if (activity != null) {

            for (int i = activityStack.size() - 1; i >= 0; i--) {
                if (activity == activityStack.get(i).get()) {
                    index = i;
                    break;
                }
            }
        }
        return index;


    }

    /**
     * Removes only the topmost entry that refers to this activity. With isFinish, the activity is
     * finished even when it was not found in the stack, unless it is already finishing.
     */
    public void pop(Activity activity, boolean isFinish) {

        LogUtils.d("####pop|" + "activity" + "|isNull|" + activityStack.size() + "|" + (activity == null ? "" : activity.isFinishing()));

        if (activity != null) {
            boolean isPop = false;
            for (int i = activityStack.size() - 1; i >= 0; i--) {
                LogUtils.d("####pop|" + "activity" + "|" + activityStack.get(i).get() + "|" + activity);


                if (activity == activityStack.get(i).get()) {
                    isPop = true;
                    activityStack.remove(i);
                    break;
                }
            }
            LogUtils.d("####pop|" + "activity" + "|isFinishing|" + isPop + "|" + activityStack.size() + "|" + activity.isFinishing());

            if (isFinish && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 平栈弹出一个页面
     *
     * @param isFinish 是否finish当前页面
     */
    public void pop(boolean isFinish) {
        // The top entry is removed whether or not its activity was collected; a collected entry is
        // simply dropped without any finish call.
        if (activityStack != null && !activityStack.isEmpty()) {
            Activity osActivity = activityStack.lastElement().get();
            LogUtils.d("####pop|" + "activity" + "|isNull|" + activityStack.size() + "|" + (osActivity == null ? "" : String.valueOf(osActivity.isFinishing())));
            activityStack.pop();

            if (isFinish && osActivity != null && !osActivity.isFinishing()) {
                osActivity.finish();
            }

            LogUtils.d("####pop|" + "activity" + "|isNull|" + activityStack.size() + "|" + (osActivity == null ? "" : String.valueOf(osActivity.isFinishing())));
        }
    }

    /**
     * 平栈弹出
     *
     * @param isFinish 是否finish当前页面
     */
    public void pop(int num, boolean isFinish) {
        // Each iteration pops one entry; once the stack is empty further iterations do nothing,
        // and a num of zero or less pops nothing.
        for (int i = 0; i < num; i++) {
            pop(isFinish);
        }
    }

    /**
     * 获取当前页面
     *
     * @return 系统页面
     */
    public Activity current() {
        // Returns null for an empty stack and also when the top entry's activity has been
        // collected.
        return activityStack == null || activityStack.isEmpty() ? null : activityStack.lastElement().get();
    }

    public void push(Activity activity) {
        // activity must be non-null, because this log line dereferences it before the push.
        LogUtils.d("####pop|" + "activity" + "|isNull|" + activityStack.size() + "|" + activity.getComponentName().getShortClassName());
        activityStack.add(new WeakReference<>(activity));
    }

    /**
     * Iterates from bottom to top, so the oldest live match is returned and collected entries are
     * skipped; cls is compared with getShortClassName, so it must be in that same form.
     */
    public Activity findActivity(String cls) {
        if (activityStack != null && !TextUtils.isEmpty(cls)) {
            for (WeakReference<Activity> ref : activityStack) {
                Activity activity = ref.get();
                if (activity != null && cls.equals(activity.getComponentName().getShortClassName())) {
                    return activity;
                }
            }
        }
        return null;
    }
}
