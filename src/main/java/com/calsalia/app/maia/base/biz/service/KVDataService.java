/*
 * Declares a typed key-value store offered as an ARouter provider. Each getter takes a default as
 * the caller's fallback, each putter writes one key, and remove and clear drop one key or every
 * entry.
 */
package com.calsalia.app.maia.base.biz.service;

import android.os.Parcelable;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Set;

public interface KVDataService extends IProvider {
    void clear();

    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    double getDouble(String key, double defaultValue);

    byte[] getBytes(String key, byte[] defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    <T extends Parcelable> T getParcelable(String key, Class<T> clazz, T defaultValue);

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    float getFloat(String key, float defaultValue);

    void putBoolean(String key, boolean value);

    void putBytes(String key, byte[] value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putStringSet(String key, Set<String> value);

    /**
     * putParcelable accepts any Parcelable, but getParcelable needs the concrete Class, so a
     * reader must know which type was stored.
     */
    void putParcelable(String key, Parcelable value);

    void putFloat(String key, float value);

    void remove(String key);

}
