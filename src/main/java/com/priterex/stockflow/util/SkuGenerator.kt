package com.priterex.stockflow.util

object SkuGenerator {

    fun generate(productName: String, productType: String): String {
        // 1. Prefix from productType (first 3 chars)
        val prefix = if (productType.length >= 3) {
            productType.take(3).uppercase()
        } else {
            productType.uppercase()
        }

        // 2. Suggestion from productName (2 chars from each word)
        val nameSuggestion = productName.split(" ")
            .joinToString("") { word ->
                word.take(2).uppercase()
            }.take(6) // At most 6 chars

        // 3. Random 4-digit number
        val randomNum = (1000..9999).random()

        // 4. Create SKU
        return "$prefix-$nameSuggestion-$randomNum"
    }
}
