/*
 * Declares the push provider. init is redeclared from IProvider, and the other methods cover debug
 * mode, channel, stopping and resuming push, tags, alias, mobile number, power saving, silence
 * hours and the registration ID. Tag and alias calls take a sequence, which the docs ask to be
 * increasing, and return void, so their results do not come from the call. Custom message
 * listeners are added, removed, cleared and dispatched to, while a single settable listener
 * handles opened notifications.
 */
package com.calsalia.app.maia.base.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.entity.PushMessage;

import java.util.Set;

public interface IPushService extends IProvider {
    /**
     * Redeclares IProvider's init so the push setup entry sits with the other push methods.
     */
    @Override
    public void init(Context context);

    public void setDebugMode(boolean isDebug);

    public void addCustomMessageListener(OnCustomMessageListener l);

    public void removeCustomMessageListener(OnCustomMessageListener l);

    public void clearCustomMessageListeners();

    public void dispatchCustomMessage(String message);

    /**
     * Returns a Set, so the caller gets back the tags that pass the filter.
     */
    public Set<String> filterValidTags(Set<String> tags);

    public void setNotifyMessageClickListener(OnNotifyMessageClickListener l);

    public OnNotifyMessageClickListener getNotifyMessageClickListener();

    public void setChannel(Context ctx, String channel);

    /**
     * 恢复推送
     * @param ctx
     */
    public void resumePush(Context ctx);

    /**
     * 停止推送
     * @param ctx
     */
    public void stopPush(Context ctx);

    /**
     * 是否被停止推送
     * @param ctx
     * @return
     */
    public boolean isPushStopped(Context ctx);

    /**
     * 设置标签
     * @param context
     * @param sequence 请包装为自增序列
     * @param tags
     */
    public void setTags(Context context, int sequence, Set<String> tags);

    /**
     * 添加标签
     * @param context
     * @param sequence 请包装为自增序列
     * @param tags
     */
    public void addTags(Context context, int sequence, Set<String> tags);
    /**
     * 删除标签
     * @param context
     * @param sequence 请包装为自增序列
     * @param tags
     */
    public void deleteTags(Context context, int sequence, Set<String> tags);

    /**
     * Like the tag setters, takes a sequence and returns void, so the tags do not come back from
     * this call.
     */
    public void getAllTags(Context context, int sequence);

    public void cleanTags(Context context, int sequence);

    public void checkTagBindState(Context context, int sequence, String tag);

    public void getAlias(Context context, int sequence);
    public void setAlias(Context context, int sequence, String alias);

    public void deleteAlias(Context context, int sequence);

    public void setMobileNumber(Context context, int sequence, String mobileNumber);

    public void setPowerSaveMode(Context context, boolean enabled);

    /**
     * The silence window is given as a start hour and minute and an end hour and minute.
     */
    public void setSilenceTime(Context context, int startHour,
                                      int startMinute, int endHour, int endMinute);

    /**
     * Returns the ID directly, unlike the alias and tag queries.
     */
    public String getRegistrationID(Context context);
    public interface OnCustomMessageListener {
        void onCustomMessageReceived(String message);
    }

    public interface OnNotifyMessageClickListener {
        /**
         * Receives the PushMessage for the opened notification.
         */
        void onNotifyMessageOpened(PushMessage pushMessage);
    }
}
