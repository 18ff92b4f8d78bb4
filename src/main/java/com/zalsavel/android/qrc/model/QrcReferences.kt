package com.zalsavel.android.qrc.model

/**
 * The merchant's own references attached to a checkout (built with QrcReferencesBuilder).
 */
abstract class QrcReferences : BaseQrcReferences
