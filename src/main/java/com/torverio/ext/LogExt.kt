package com.torverio.ext

/**
 * Log tag from the object's class name.
 */
fun getTG(obj: Any): String = obj.javaClass.simpleName
