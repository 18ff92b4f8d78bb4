package com.zalsavel.android.qrc.model

import android.os.Parcelable

/**
 * QrcReference is a parcelable map of Strings.
 */
interface BaseQrcReferences : Parcelable, Map<String, String>
