/*
 * Keeps a process-wide map from transaction string to ShareListener, so that a notify call
 * carrying a transaction reaches the listener registered under it. The single instance is created
 * lazily in get.
 */
package com.calsalia.app.maia.share;

import com.calsalia.app.maia.share.interfaces.ShareListener;

import java.util.HashMap;
import java.util.Map;

public class ShareListenerManager {

    /**
     * volatile lets the double-checked lock in get publish a fully built instance to other
     * threads.
     */
    private static volatile ShareListenerManager sInstance = null;

    private Map<String, ShareListener> mListener = null;

    private ShareListenerManager() {}

    public static ShareListenerManager get() {
        if(sInstance == null){
            synchronized (ShareListenerManager.class){
                if(sInstance == null){
                    sInstance = new ShareListenerManager();
                }
            }
        }
        return sInstance;
    }

    public void addListener(String transaction,ShareListener listener){
        if(mListener == null){
            mListener = new HashMap<>();
        }
        // A second listener under the same transaction replaces the first, and entries stay until
        // removeListener is called.
        mListener.put(transaction,listener);
    }

    public void removeListener(String transaction){
        if(mListener != null){
            mListener.remove(transaction);
        }
    }

    public void notifySuccess(String transaction){
        // Unknown transactions, and calls made before any addListener, are ignored.
        if(mListener != null && mListener.get(transaction) != null){
            mListener.get(transaction).onSuccess();
        }
    }

    public void notifyCancel(String transaction){
        if(mListener != null && mListener.get(transaction) != null){
            mListener.get(transaction).onCancel();
        }
    }

    public void notifyError(String transaction,String errorCode,String msg){
        if(mListener != null && mListener.get(transaction) != null){
            mListener.get(transaction).onError(errorCode,msg);
        }
    }
}
