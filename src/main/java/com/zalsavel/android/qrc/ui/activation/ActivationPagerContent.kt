/*
 * Holds the ordered pages the activation pager shows.
 */
package com.zalsavel.android.qrc.ui.activation

class ActivationPagerContent(val items: List<ActivationPagerItem>)
