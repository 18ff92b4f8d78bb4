package com.alnolix.sdk;

public final class R {
    private R() {
        // private constructor
    }
}
