/*
 * Tracks which page-indicator dots fall inside a sliding window of maxVisibleDots and gives every
 * dot a display state. On construction the window is placed around the selected dot and each entry
 * of totalDots is rewritten. setCurrentSelectedIndex moves the window relative to its previous
 * position and then recomputes all states, and getNextScrollToIndex exposes the window's first
 * index.
 */
package com.zalsavel.ui.components.pagerindicator

data class OttoPagerIndicatorVisibleWindow(
    var maxVisibleDots: Int = 0,
    var totalDots: MutableMap<Int, OttoPagerIndicatorDotStates> = mutableMapOf(),
    var lastSelectedDotIndex: Int = 0,
    var lastVisibleDotsIndexes: ArrayList<Int> = arrayListOf(),
    var currentSelectedDotIndex: Int = 0,
    var currentVisibleDotsIndexes: ArrayList<Int> = arrayListOf(),
) {
    init {
        initVisibleDotsIndexes()
    }

    private fun initVisibleDotsIndexes() {
        var first = 0
        var last = maxVisibleDots - 1
        // When the selection is at or past the window's second-to-last slot, the window ends one
        // past it, clamped to the last dot; e.g. 5 visible, 10 dots, selected 6 gives 3..7.
        if (currentSelectedDotIndex >= maxVisibleDots - 1) {
            last = minOf(currentSelectedDotIndex + 1, totalDots.size - 1)
            first = last - maxVisibleDots + 1
        }
        updateVisibleDotsIndexes(first, last)
        setAllDotsStates()
    }

    private fun setAllDotsStates() {
        totalDots.entries.forEach {
            when {
                it.key == currentSelectedDotIndex -> totalDots[it.key] = OttoPagerIndicatorDotStates.SELECTED
                // The outermost visible dots are shrunk unless they are the very first or last dot
                it.key == currentVisibleDotsIndexes.first() && currentVisibleDotsIndexes.first() != 0 ->
                    totalDots[it.key] = OttoPagerIndicatorDotStates.EDGE
                it.key == currentVisibleDotsIndexes.last() && currentVisibleDotsIndexes.last() != totalDots.size - 1 ->
                    totalDots[it.key] = OttoPagerIndicatorDotStates.EDGE
                // Any other index inside the window is NORMAL, and everything outside it is
                // HIDDEN.
                it.key in (currentVisibleDotsIndexes.first()..currentVisibleDotsIndexes.last()) ->
                    totalDots[it.key] = OttoPagerIndicatorDotStates.NORMAL
                else -> totalDots[it.key] = OttoPagerIndicatorDotStates.HIDDEN
            }
        }
    }

    private fun updateVisibleDotsIndexes(firstVisibleIndex: Int, lastVisibleIndex: Int) {
        currentVisibleDotsIndexes.clear()
        // An inverted range leaves the window empty.
        if (firstVisibleIndex <= lastVisibleIndex) {
            for (i in firstVisibleIndex..lastVisibleIndex) {
                currentVisibleDotsIndexes.add(i)
            }
        }
        // This assigns the same list object, so lastVisibleDotsIndexes always mirrors the current
        // window until the list is cleared again.
        lastVisibleDotsIndexes = currentVisibleDotsIndexes
    }

    fun getNextScrollToIndex(): Int = maxOf(0, currentVisibleDotsIndexes.first())

    fun setCurrentSelectedIndex(minCurrentSelectedIndex: Int) {
        currentSelectedDotIndex = minCurrentSelectedIndex
        // A forward shift happens when the selection reaches the window's last slot (unless it is
        // the final dot) or lands beyond it; e.g. window 3..7 of 10, selecting 7 gives window
        // 4..8.
        val shouldShiftForward =
                (minCurrentSelectedIndex != totalDots.size - 1 &&
                        minCurrentSelectedIndex == lastVisibleDotsIndexes.last()) ||
                        minCurrentSelectedIndex > lastVisibleDotsIndexes.last()
        val shouldShiftBackward =
                (minCurrentSelectedIndex != 0 &&
                        minCurrentSelectedIndex == lastVisibleDotsIndexes.first()) ||
                        minCurrentSelectedIndex < lastVisibleDotsIndexes.first()

        when {
            shouldShiftForward -> {
                val last = minOf(minCurrentSelectedIndex + 1, totalDots.size - 1)
                updateVisibleDotsIndexes(last - (maxVisibleDots - 1), last)
            }
            shouldShiftBackward -> {
                // A backward shift starts one before the selection, clamped to 0; e.g. window
                // 4..8, selecting 4 gives 3..7.
                val first = maxOf(minCurrentSelectedIndex - 1, 0)
                updateVisibleDotsIndexes(first, first + maxVisibleDots - 1)
            }
        }

        // States are recomputed even when the window stays put, because the selected dot changed.
        setAllDotsStates()

        lastSelectedDotIndex = currentSelectedDotIndex
    }
}
