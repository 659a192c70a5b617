/*
 * Carries two positions, a start and a current one, fixed at construction and exposed only through
 * getters, with no other state or behaviour.
 */
package com.calsalia.app.maia.image.preview.entity;

public class IMGLocationEvent {
    private int mStartPosition;
    private int mCurrentPosition;
    public  IMGLocationEvent(int startPosition,int currentPosition){
        this.mStartPosition = startPosition;
        this.mCurrentPosition = currentPosition;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
