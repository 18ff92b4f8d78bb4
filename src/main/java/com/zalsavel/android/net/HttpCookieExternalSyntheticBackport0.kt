/*
 * Declares an empty class that holds no state and defines no members.
 */
package com.zalsavel.android.net

class `HttpCookie$$ExternalSyntheticBackport0`
