/*
 * Error handler for the groups flow that receives the collector and the failure but changes no
 * state.
 */
package com.priterex.stockflow.ui.inward

import com.priterex.stockflow.data.model.ProductGroup

import kotlinx.coroutines.flow.FlowCollector

class GroupsErrorHandler { suspend operator fun invoke(collector: FlowCollector<List<ProductGroup>>, e: Throwable) { /* errors are ignored */ } }
