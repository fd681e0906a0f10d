/*
 * Wraps the fragment_task_technic layout, holding its root FrameLayout plus the filter button and
 * task list found inside it. Both inflate overloads end in bind, which looks up each required
 * child by ID and fails at once if one is absent, so callers get either a complete binding or an
 * exception.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torverio.R;

public final class FragmentTaskTechnicBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton filterTypeOfTaskFAB;

  @NonNull
  public final RecyclerView rvHistory;

  private FragmentTaskTechnicBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton filterTypeOfTaskFAB, @NonNull RecyclerView rvHistory) {
    this.rootView = rootView;
    this.filterTypeOfTaskFAB = filterTypeOfTaskFAB;
    this.rvHistory = rvHistory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskTechnicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskTechnicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; when asked, the view is added by hand afterwards, so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_task_technic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskTechnicBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the declared order, and the first missing view breaks out with id still
    // naming it; for example, a layout without rvHistory reports that ID in the exception.
    missingId: {
      id = R.id.filterTypeOfTaskFAB;
      FloatingActionButton filterTypeOfTaskFAB = ViewBindings.findChildViewById(rootView, id);
      if (filterTypeOfTaskFAB == null) {
        break missingId;
      }

      id = R.id.rvHistory;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      // The root is cast without a check, so the layout's top element must be a FrameLayout.
      return new FragmentTaskTechnicBinding((FrameLayout) rootView, filterTypeOfTaskFAB, rvHistory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
