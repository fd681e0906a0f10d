/*
 * Builds a one-line task label from the trimmed console value, followed by the non-blank subtype
 * names joined with plus signs in parentheses.
 */
package com.torverio.ui.tasks

import com.torverio.rf.RFTask

//консоль и непустые названия подтипов в скобках через «+»
fun RFTask.extendedInfo(): String {
    var res: String = console?.trim() ?: ""
    if (!subtypeList.isNullOrEmpty()) {
        var buf = "("
        var addPlus = false
        for (item in subtypeList) {
            val txt = item.name ?: ""
            if (txt.isNotBlank()) {
                if (addPlus) buf += "+"
                buf += txt
                addPlus = true
            }
        }
        buf += ')'
        // Names A, blank and B give "(A+B)", but all-blank names leave "()" and add nothing; a
        // null console still yields a leading space.
        if (buf != "()") res += " $buf"
    }
    return res
}
