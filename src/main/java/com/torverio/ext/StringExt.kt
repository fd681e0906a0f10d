package com.torverio.ext

/**
 * Null gives "".
 */
fun String?.toSafeString(): String = this ?: ""
