package com.zalsavel.android.sdk.core.auth
