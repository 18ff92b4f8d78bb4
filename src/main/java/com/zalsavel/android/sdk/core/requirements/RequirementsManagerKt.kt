/*
 * Narrows a requirements state to a chosen subset, turning Denied into Granted when nothing in the
 * subset remains.
 */
@file:JvmName("RequirementsManagerKt")

package com.zalsavel.android.sdk.core.requirements

fun RequirementsManager.State.filter(filterBy: List<Requirement>): RequirementsManager.State = when (this) {
    RequirementsManager.State.Granted -> this
    is RequirementsManager.State.Denied -> {
        // Keeps the original order and matches by equals, e.g. Denied([A, B]) filtered by [B, C]
        // gives Denied([B]), while filtered by [C] gives Granted.
        val requirements: List<Requirement> = requirements.filter(filterBy::contains)

        if (requirements.isEmpty()) {
            RequirementsManager.State.Granted
        } else {
            RequirementsManager.State.Denied(requirements)
        }
    }
}
