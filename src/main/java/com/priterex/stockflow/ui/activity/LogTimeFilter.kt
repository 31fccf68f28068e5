/*
 * Time ranges the activity log can be narrowed to, each with a display label.
 */
package com.priterex.stockflow.ui.activity

enum class LogTimeFilter(val displayName: String) {
    ALL("All Time"),
    TODAY("Today"),
    YESTERDAY("Yesterday"),
    THIS_WEEK("This Week"),
    THIS_MONTH("This Month"),
    THIS_YEAR("This Year"),
    PAST_2_YEARS("Past 2 Years")
}
