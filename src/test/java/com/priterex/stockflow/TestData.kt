package com.priterex.stockflow

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import com.priterex.stockflow.data.model.InwardStockEntry
import com.priterex.stockflow.data.remote.AuthSource
import com.priterex.stockflow.data.remote.FirestoreSource
import com.priterex.stockflow.data.repository.StockRepository
import com.priterex.stockflow.util.CryptoManager

/** The repository joined as the app joins it, over the Firebase stand-ins. */
fun newRepository() = StockRepository(AuthSource(CryptoManager()), FirestoreSource())

/** Takes [quantity] of a product in through an approved inward entry, as the inward job does. */
suspend fun StockRepository.stockIn(name: String, sku: String, group: String, quantity: Int, invoiceNo: String = "", invoiceDate: String = "", photoUrls: List<String> = emptyList()): InwardStockEntry {
    val groupId = createGroup(group).getOrThrow()
    val entry = InwardStockEntry(
        productName = name, sku = sku, groupId = groupId, groupName = group, supplierName = "Acme",
        invoiceNo = invoiceNo, invoiceDate = invoiceDate, quantityInward = quantity
    )
    val id = createInwardEntry(entry).getOrThrow()
    approveInwardEntry(entry.copy(id = id), "u1", "Ann", photoUrls, photoUrls).getOrThrow()
    return entry.copy(id = id)
}

/** The bottom bar's tab with this label. */
fun tab(label: String) = hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
