/*
 * Describes how a pinpad screen is locked, assembled through the nested Builder. Each setter
 * returns a Builder, so calls chain before build(). Every Builder method, the constructor
 * included, throws a RuntimeException.
 */
package com.android.pinpad;

public interface UiLock {
    class Builder {
        public Builder() {
            throw new RuntimeException("Stub!");
        }

        public UiLock.Builder setLockedByPin(boolean locked) {
            throw new RuntimeException("Stub!");
        }

        public UiLock.Builder setGesturesLocked(boolean locked) {
            throw new RuntimeException("Stub!");
        }

        public UiLock.Builder setPowerButtonLocked(boolean locked) {
            throw new RuntimeException("Stub!");
        }

        public UiLock.Builder setNotificationsLocked(boolean locked) {
            throw new RuntimeException("Stub!");
        }

        /**
         * Arguments come as top, left, then width and height, so the vertical position is given
         * before the horizontal one.
         */
        public UiLock.Builder addTouchArea(int top, int left, int width, int height) {
            throw new RuntimeException("Stub!");
        }

        public UiLock.Builder setDebugEnabled(boolean enabled) {
            throw new RuntimeException("Stub!");
        }

        public UiLock build() {
            throw new RuntimeException("Stub!");
        }
    }
}
