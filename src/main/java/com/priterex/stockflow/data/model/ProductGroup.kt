/*
 * Holds a product group's id, name and integer lastIndex, all defaulted.
 */
package com.priterex.stockflow.data.model

data class ProductGroup(val id: String = "", val name: String = "", val lastIndex: Int = 0)
