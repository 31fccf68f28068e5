package com.priterex.stockflow.ui.inventory

import com.priterex.stockflow.data.model.FaultyProduct
import com.priterex.stockflow.data.model.InventoryItem

/**
 * Appends every faulty product that is still AWAITING_REPAIR to the inventory
 * list as its own row, borrowing group, reference, price and supplier from the
 * healthy item with the same SKU when there is one.
 */
internal class FaultyRowsMerger :
    suspend (List<InventoryItem>, List<FaultyProduct>) -> List<InventoryItem> {
    /**
     * The result is the whole inventory followed by the extras, so healthy rows keep their order
     * and faulty rows always come last.
     */
    override suspend fun invoke(
        inventory: List<InventoryItem>,
        faulty: List<FaultyProduct>
    ): List<InventoryItem> {
        // The status match is exact and case-sensitive; any other status, including a differently
        // cased one, drops the product.
        val awaitingRepair = faulty.filter { it.status == "AWAITING_REPAIR" }
        val extras = awaitingRepair.map { fp ->
            val matchingHealthy = inventory.firstOrNull { it.sku == fp.sku }
            // Each faulty unit counts as one piece of stock, and a zero threshold keeps it from
            // being flagged as low stock.
            InventoryItem(
                id = fp.id,
                productName = fp.productName,
                sku = fp.sku,
                groupId = matchingHealthy?.groupId ?: "",
                groupName = matchingHealthy?.groupName ?: "Faulty",
                referenceNo = matchingHealthy?.referenceNo ?: "",
                unitPrice = matchingHealthy?.unitPrice ?: 0.0,
                stockQuantity = 1,
                lowStockThreshold = 0,
                supplier = matchingHealthy?.supplier ?: "",
                description = fp.inspectionNotes,
                photoUrls = fp.photoUrls,
                originalPhotoUrls = fp.originalPhotoUrls,
                isFaulty = true,
                faultyProductId = fp.id,
            )
        }
        return inventory + extras
    }
}
