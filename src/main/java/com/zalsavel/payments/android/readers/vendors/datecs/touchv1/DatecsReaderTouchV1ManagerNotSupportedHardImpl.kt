/*
 * Fallback manager for devices that fail the Datecs touch hardware check. It keeps the info and
 * supplies an accessibility manager whose delegate and inject do nothing. Its factory always
 * reports AccessibilityMode.NotRequested, and its own inject does nothing either. createReader
 * throws AssertionError, so callers must not ask this manager for a reader.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal class DatecsReaderTouchV1ManagerNotSupportedHardImpl(override val info: DatecsReaderTouchV1Info) : DatecsReaderTouchV1Manager {
    override val accessibilityManager: PaymentsAccessibilityManager
        = object : PaymentsAccessibilityManager {
            override val delegate: PaymentsAccessibilityDelegate = object : PaymentsAccessibilityDelegate {
                override fun say(id: Long, message: CharSequence) {
                }

                override fun formatNumber(number: Long): String {
                    // Every number formats to an empty string, so any text built from it carries
                    // no digits.
                    return ""
                }

                override fun setAccessibilityMode(mode: AccessibilityModeType?,
                                                  config: AccessibilityModeConfig?) {
                }

                override fun silent(id: Long) {
                }
            }

            override fun inject(transactions: TransactionsManager) {
            }
        }
    override val transactionAccessibilityFactory: TransactionAccessibilityFactory
        = object : TransactionAccessibilityFactory {
            override fun initialAccessibilityConfig(): AccessibilityMode {
                // Always reports that no accessibility mode is requested, consistent with a
                // delegate whose setAccessibilityMode ignores its input.
                return AccessibilityMode.NotRequested
            }
        }

    override fun createReader(): Reader {
        // AssertionError is an Error, not an Exception, so a catch of Exception will not intercept
        // it.
        throw AssertionError("Bluepad is not support in this hardware")
    }

    /**
     * No observer is registered, so ReadersManager never reaches createReader through this
     * manager.
     */
    override fun inject(readersManager: ReadersManager,
                        transactionsManager: TransactionsManager) = Unit
}
