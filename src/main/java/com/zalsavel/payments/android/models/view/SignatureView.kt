package com.zalsavel.payments.android.models.view

/**
 * Ink color used when none is set.
 */
private const val DEFAULT_COLOR = -0xdd9a57

private const val BACKGROUND_COLOR = -0x1

private const val STROKE_CONTRAST_TRESHOLD = 1.5f

/**
 * Interpolation steps per drawn segment.
 */
private const val STEPS_PER_DRAW = 20

private const val MIN_AMOUNT_POINTS_DP = 5f

/**
 * Weight of the newest velocity sample when blending with the previous value.
 */
private const val NEW_VELOCITY_WEIGHT = 0.5

private const val DEFAULT_STROKE_WIDTH = 3f

private const val DEFAULT_VELOCITY = 3f

private const val PREDICTED_MAX_VELOCITY = 5f
