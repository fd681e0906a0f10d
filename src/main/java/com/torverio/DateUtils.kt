/*
 * Both helpers convert date strings with SimpleDateFormat patterns in the default locale, and they
 * print the stack trace of a parse failure instead of throwing.
 */
package com.torverio

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The result is null when the text does not match the pattern.
 */
fun strToDate(date: String, pattern: String): Date? {
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    var dt: Date? = null
    try {
        dt = format.parse(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return dt
}

fun changeDateAndTimeFormat(date: String, oldDatePattern: String, newDatePattern: String): String {
    // Blank input is returned as is, and so is any text that does not match oldDatePattern.
    if (date.isBlank()) return date
    val oldFormat = SimpleDateFormat(oldDatePattern, Locale.getDefault())
    val newFormat = SimpleDateFormat(newDatePattern, Locale.getDefault())
    var dt: Date? = null
    try {
        dt = oldFormat.parse(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    var result: String = date
    if (dt != null) result = newFormat.format(dt)
    return result
}
