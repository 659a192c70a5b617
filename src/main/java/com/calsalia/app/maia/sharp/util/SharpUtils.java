package com.calsalia.app.maia.sharp.util;

import android.content.Context;

import com.calsalia.app.maia.sharp.config.SharpGlobalConfig;
import com.calsalia.app.maia.sharp.manager.SharpManager;

import java.util.Map;

/**
 * 提供一些公用方法
 */
public final class SharpUtils {

    /**
     * Master switch checked first by every entry point. When false, calls return before touching
     * SharpGlobalConfig or SharpManager. Nothing in this class assigns it.
     */
    private static boolean isEnable = true;

    /**
     * 记录一个带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param map     特性信息
     */
    public static void writeEventVersion(Context context, String eventID, long version, Map<String, Object> map) {
        // Every entry point keeps the same order: enable check, then main-process check, then
        // SharpGlobalConfig.init with the caller's context, then SharpManager. Calls from any
        // other process are dropped silently. Init runs again on every accepted call.
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Uses the five-argument writeEvent with null key and value. The deprecated key/value
            // overload feeds the same form with both filled.
            SharpManager.getInstance().writeEvent(eventID, version, null, null, map);
        }
    }

    /**
     * 记录一个带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     */
    public static void writeEventVersion(Context context, String eventID, long version) {
        // The cast is required. A bare null would match both this Map overload and the deprecated
        // String key overload, and the call would not compile.
        writeEventVersion(context, eventID, version, (Map<String, Object>) null);
    }

    /**
     * 记录一个事件，版本为0.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param map     特性信息
     */
    public static void writeEventVersion(Context context, String eventID, Map<String, Object> map) {
        writeEventVersion(context, eventID, 0L, map);
    }

    /**
     * 记录一个事件，版本为0.
     *
     * @param context 上下文
     * @param eventID 事件名
     */
    public static void writeEventVersion(Context context, String eventID) {
        // Cast for the same reason, against the deprecated overload taking a String key after the
        // version.
        writeEventVersion(context, eventID, 0L, (Map<String, Object>) null);
    }

    /**
     * 立即记录一次带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param map     特性信息
     */
    public static void writeEventVersionImmediately(Context context, String eventID, long version, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // writeEventImmediately takes tag and tag value first, then eventID, key, value,
            // version and map. This order differs from writeEvent. Swapping positions still
            // compiles when the types line up but sends values to the wrong fields.
            SharpManager.getInstance().writeEventImmediately(null, null, eventID, null, null, version, map);
        }
    }

    public static void writeEventVersionImmediately(Context context, String eventID, long version) {
        // Cast needed to choose the Map overload over the deprecated one taking a String key.
        writeEventVersionImmediately(context, eventID, version, (Map<String, Object>) null);
    }

    public static void writeEventVersionImmediately(Context context, String eventID, Map<String, Object> map) {
        writeEventVersionImmediately(context, eventID, 0L, map);
    }

    public static void writeEventVersionImmediately(Context context, String eventID) {
        // Same cast for the same reason.
        writeEventVersionImmediately(context, eventID, 0L, (Map<String, Object>) null);
    }

    /**
     * 记录一个带版本和标签的事件.
     *
     * @param context  上下文
     * @param eventID  事件名
     * @param version  事件版本
     * @param tag      标签
     * @param tagValue 标签值
     * @param map      特性信息
     */
    public static void writeEventVersionWithTag(Context context, String eventID, long version, String tag, String tagValue, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // This class passes the seven-argument writeEvent its values as eventID, version, tag,
            // tagValue, key, value, map. Key and value stay null here.
            SharpManager.getInstance().writeEvent(eventID, version, tag, tagValue, null, null, map);
        }
    }

    public static void writeEventVersionWithTag(Context context, String eventID, long version, String tag, String tagValue) {
        // Cast needed against the deprecated overload that takes a String key in sixth position.
        writeEventVersionWithTag(context, eventID, version, tag, tagValue, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTag(Context context, String eventID, String tag, String tagValue, Map<String, Object> map) {
        writeEventVersionWithTag(context, eventID, 0L, tag, tagValue, map);
    }

    public static void writeEventVersionWithTag(Context context, String eventID, String tag, String tagValue) {
        // Same cast, with the version fixed at 0.
        writeEventVersionWithTag(context, eventID, 0L, tag, tagValue, (Map<String, Object>) null);
    }

    /**
     * 立即记录一个带版本和标签的事件.
     *
     * @param context  上下文
     * @param eventID  事件名
     * @param version  事件版本
     * @param tag      标签
     * @param tagValue 标签值
     * @param map      特性信息
     */
    public static void writeEventVersionWithTagImmediately(Context context, String eventID, long version, String tag, String tagValue, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Same argument order as the untagged immediate call, with the tag pair filled and key
            // and value null.
            SharpManager.getInstance().writeEventImmediately(tag, tagValue, eventID, null, null, version, map);
        }
    }

    public static void writeEventVersionWithTagImmediately(Context context, String eventID, long version, String tag, String tagValue) {
        // Cast needed against the deprecated overload with a String key.
        writeEventVersionWithTagImmediately(context, eventID, version, tag, tagValue, (Map<String, Object>) null);
    }

    public static void writeEventVersionWithTagImmediately(Context context, String eventID, String tag, String tagValue, Map<String, Object> map) {
        writeEventVersionWithTagImmediately(context, eventID, 0L, tag, tagValue, map);
    }

    public static void writeEventVersionWithTagImmediately(Context context, String eventID, String tag, String tagValue) {
        // Same cast, with the version fixed at 0.
        writeEventVersionWithTagImmediately(context, eventID, 0L, tag, tagValue, (Map<String, Object>) null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventWithTag(Context context, String tag, String eventID, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // The tag goes into the tag slot with a null tag value, and the version is fixed at 0.
            SharpManager.getInstance().writeEvent(eventID, 0, tag, null, key, value, map);
        }
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEvent(Context context, String eventID, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Version fixed at 0 and no tag pair.
            SharpManager.getInstance().writeEvent(eventID, 0, null, null, key, value, map);
        }
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEventVersion(Context, String)}
     */
    @Deprecated
    public static void writeEventWithTag(Context context, String tag, String eventID, String key, String value) {
        // A null map is unambiguous here because only one six-argument writeEventWithTag exists.
        // All of these deprecated forms funnel into it.
        writeEventWithTag(context, tag, eventID, key, value, null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEventVersion(Context, String)}
     */
    @Deprecated
    public static void writeEventWithTag(Context context, String tag, String eventID, String key) {
        writeEventWithTag(context, tag, eventID, key, null, null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @deprecated 请使用{@link #writeEventVersion(Context, String)}
     */
    @Deprecated
    public static void writeEventWithTag(Context context, String tag, String eventID) {
        writeEventWithTag(context, tag, eventID, null, null, null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEvent(Context context, String eventID, String key, String value) {
        writeEvent(context, eventID, key, value, null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEvent(Context context, String eventID, String key) {
        writeEvent(context, eventID, key, null, null);
    }

    /**
     * 记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEvent(Context context, String eventID) {
        writeEvent(context, eventID, null, null, null);
    }

    /**
     * 记录一个带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     */
    @Deprecated
    public static void writeEventVersion(Context context, String eventID, long version, String key) {
        writeEventVersion(context, eventID, version, key, null);
    }

    /**
     * 记录一个带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     * @param value   第一层级value
     */
    @Deprecated
    public static void writeEventVersion(Context context, String eventID, long version, String key, String value) {
        writeEventVersion(context, eventID, version, key, value, null);
    }

    /**
     * 记录一个带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     */
    @Deprecated
    public static void writeEventVersion(Context context, String eventID, long version, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Five-argument writeEvent with key and value filled and no tag pair.
            SharpManager.getInstance().writeEvent(eventID, version, key, value, map);
        }
    }

    /**
     * 记录一个带版本标识事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTag(Context context, String eventID, long version, String tag, String tagValue, String key) {
        writeEventVersionWithTag(context, eventID, version, tag, tagValue, key, null);
    }

    /**
     * 记录一个带版本标识事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTag(Context context, String eventID, long version, String tag, String tagValue, String key, String value) {
        writeEventVersionWithTag(context, eventID, version, tag, tagValue, key, value, null);
    }

    /**
     * 记录一个带版本标识事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTag(Context context, String eventID, long version, String tag, String tagValue, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // The only deprecated path that fills tag, tag value, key and value together.
            SharpManager.getInstance().writeEvent(eventID, version, tag, tagValue, key, value, map);
        }
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventImmediately(Context context, String eventID, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Four-argument immediate form, with no tag and no version.
            SharpManager.getInstance().writeEventImmediately(eventID, key, value, map);
        }
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventImmediately(Context context, String eventID, String key, String value) {
        writeEventImmediately(context, eventID, key, value, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventImmediately(Context context, String eventID, String key) {
        writeEventImmediately(context, eventID, key, null, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventImmediately(Context context, String eventID) {
        writeEventImmediately(context, eventID, null, null, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventWithTagImmediately(Context context, String tag, String eventID, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Five-argument immediate form with the tag first. It has no slot for a tag value or a
            // version.
            SharpManager.getInstance().writeEventImmediately(tag, eventID, key, value, map);
        }
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventWithTagImmediately(Context context, String tag, String eventID, String key, String value) {
        writeEventWithTagImmediately(context, tag, eventID, key, value, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventWithTagImmediately(Context context, String tag, String eventID, String key) {
        writeEventWithTagImmediately(context, tag, eventID, key, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @deprecated 请使用{@link #writeEvent(Context, String, String, String, Map)}
     */
    @Deprecated
    public static void writeEventWithTagImmediately(Context context, String tag, String eventID) {
        writeEventWithTagImmediately(context, tag, eventID, null, null);
    }

    /**
     * 立即记录一次带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     */
    @Deprecated
    public static void writeEventVersionImmediately(Context context, String eventID, long version, String key) {
        writeEventVersionImmediately(context, eventID, version, key, null);
    }

    /**
     * 立即记录一次带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     * @param value   第一层级value
     */
    @Deprecated
    public static void writeEventVersionImmediately(Context context, String eventID, long version, String key, String value) {
        writeEventVersionImmediately(context, eventID, version, key, value, null);
    }

    /**
     * 立即记录一次带版本标识的事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param version 事件版本
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     */
    @Deprecated
    public static void writeEventVersionImmediately(Context context, String eventID, long version, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Same order as the non-deprecated immediate call, with key and value filled and no
            // tag pair.
            SharpManager.getInstance().writeEventImmediately(null, null, eventID, key, value, version, map);
        }
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTagImmediately(Context context, String eventID, long version, String tag, String tagValue, String key) {
        writeEventVersionWithTagImmediately(context, eventID, version, tag, tagValue, key, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTagImmediately(Context context, String eventID, long version, String tag, String tagValue, String key, String value) {
        writeEventVersionWithTagImmediately(context, eventID, version, tag, tagValue, key, value, null);
    }

    /**
     * 立即记录一次事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     * @param key     第一层级key
     * @param value   第一层级value
     * @param map     特性信息
     * @deprecated 请使用{@link #writeEventVersion(Context, String, long)}
     */
    @Deprecated
    public static void writeEventVersionWithTagImmediately(Context context, String eventID, long version, String tag, String tagValue, String key, String value, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Fills every slot of the seven-argument immediate call.
            SharpManager.getInstance().writeEventImmediately(tag, tagValue, eventID, key, value, version, map);
        }
    }

    /**
     * 记录时间周期事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     */
    public static void beginEventDuration(Context context, String eventID) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Starts a timing keyed by eventID. The matching endEventDuration must pass the same
            // eventID. Both calls only take effect in the main process with the switch on.
            SharpManager.getInstance().beginEventDuration(eventID);
        }
    }

    /**
     * 结束记录时间周期事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     *                参数eventID必须与beginEventDuration中的eventID参数一致
     */
    public static void endEventDuration(Context context, String eventID) {
        endEventDuration(context, eventID, null);
    }

    /**
     * 结束记录时间周期事件.
     *
     * @param context 上下文
     * @param eventID 事件名
     *                参数eventID必须与beginEventDuration中的eventID参数一致
     * @param map     特性信息
     */
    public static void endEventDuration(Context context, String eventID, Map<String, Object> map) {
        // The tag pair is null on this path.
        endEventDuration(context, eventID, null, null, map);
    }

    public static void endEventDuration(Context context, String eventID, String tag, String tagValue, Map<String, Object> map) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Closes the timing started by beginEventDuration for the same eventID, attaching the
            // optional tag pair and map.
            SharpManager.getInstance().endEventDuration(eventID, tag, tagValue, map);
        }
    }

    /**
     * 设置日志内容数量阈值
     *
     * @param context 上下文
     * @param count   日志内容数量阈值
     */
    public static void setThresholdOfContentLength(Context context, long count) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // The count is passed on without a range check, so zero or negative values reach
            // SharpManager unchanged.
            SharpManager.getInstance().setThresholdOfContentLength(count);
        }
    }

    /**
     * 设置日志量阈值时间
     *
     * @param context 上下文
     * @param minutes 日志最大发送时间间隔（分钟）
     */
    public static void setThresholdOfInterval(Context context, long minutes) {
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            // Minutes are passed on without a range check, as with the content-length threshold.
            SharpManager.getInstance().setThresholdOfInterval(minutes);
        }
    }

    /**
     * 记录用户登录信息
     */
    public static void writeUVEvent(Context context, String eventID, String key, String oaAccount) {
        // The account is stored before the enable and process checks. It is therefore recorded
        // even when the event itself is dropped.
        SharpNetRequestUtils.oaAccount = oaAccount;
        if (!isEnable) {
            return;
        }
        if(SharpAppUtils.isMainProcess(context)){
            SharpGlobalConfig.init(context);
            SharpManager.getInstance().writeUVEvent(eventID, key, oaAccount);
        }
    }
}
