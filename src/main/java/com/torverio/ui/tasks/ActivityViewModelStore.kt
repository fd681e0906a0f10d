package com.torverio.ui.tasks

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Provider ViewModelStore Activity — shared scope для всех Fragment Compose UI внутри Activity.
 */
class ActivityViewModelStore(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * requireActivity throws if the fragment is detached. Fragments in one activity share its
     * ViewModels.
     */
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
