/*
 * Makes Type a second name for MountType.
 */
package com.zalsavel.android.qrc.util

typealias Type = MountType
