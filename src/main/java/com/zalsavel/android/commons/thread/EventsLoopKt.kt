package com.zalsavel.android.commons.thread
