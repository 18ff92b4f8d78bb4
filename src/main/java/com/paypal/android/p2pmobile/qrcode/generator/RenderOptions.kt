/*
 * Marker type for the options that the code generators accept.
 */
package com.paypal.android.p2pmobile.qrcode.generator

interface RenderOptions
