package com.zalsavel.ui.components.selectcomponent

/**
 * Wraps the lambda in an OnSingleItemClicked; a null block makes clicks do nothing.
 */
fun SelectComponent.setOnSingleItemClickedListener(block: ((option: SelectOption, position: Int) -> Unit)?) {
    setOnSingleItemClickedListener(object : SelectComponent.OnSingleItemClicked {
        override fun singleItemClicked(option: SelectOption, position: Int) {
            block?.invoke(option, position)
        }
    })
}

/**
 * Same as above for multi-select; a null block ignores the selection.
 */
fun SelectComponent.setOnMultipleItemsSelectedListener(block: ((selectedOptions: MutableList<SelectOption>) -> Unit)?) {
    setOnMultipleItemsSelectedListener(object : SelectComponent.OnMultipleItemsSelected {
        override fun multipleItemsSelected(selectedOptions: MutableList<SelectOption>) {
            block?.invoke(selectedOptions)
        }
    })
}

/**
 * A null block turns the options-shown callback into a no-op.
 */
fun SelectComponent.setOnOptionsShownListener(block: (() -> Unit)?) {
    setOnOptionsShownListener(object : SelectComponent.OnOptionsShownListener {
        override fun onOptionsShown() {
            block?.invoke()
        }
    })
}
