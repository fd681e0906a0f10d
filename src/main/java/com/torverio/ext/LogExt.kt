package com.torverio.ext

/**
 * Log tag from the object's class name.
 */
fun logTag(obj: Any): String = obj.javaClass.simpleName
