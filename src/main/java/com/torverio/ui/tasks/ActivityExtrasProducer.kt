package com.torverio.ui.tasks

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

// Supplies creation extras from the given producer, falling back to the host activity's defaults.
class ActivityExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // Activity defaults apply only without a producer; requireActivity throws while the
        // fragment is detached.
        return extrasProducer?.invoke()?:fragment.requireActivity().defaultViewModelCreationExtras
    }
}
