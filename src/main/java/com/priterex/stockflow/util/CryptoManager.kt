package com.priterex.stockflow.util

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Injected into AuthSource, which calls none of its members yet.
 */
@Singleton
class CryptoManager @Inject constructor()
