package com.zalsavel.payments.android.payment.vendors.datecs
