package com.priterex.stockflow.data.model

/**
 * Final decision action for a faulty item
 */
enum class FaultyAction(val label: String) {
    /**
     * label is the text shown to users, kept separate from the enum constant name.
     */
    SELL("Sell"),
    DISCARD("Discard")
}
