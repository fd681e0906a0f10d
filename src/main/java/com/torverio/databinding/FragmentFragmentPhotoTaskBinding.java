/*
 * Binds the fragment_fragment_photo_task layout to a typed holder. inflate builds the view tree
 * and hands its root to bind, which looks up the one RecyclerView by id and then either returns a
 * holder of the root and that list or throws with the missing id's resource name.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverio.R;

public final class FragmentFragmentPhotoTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvFiles;

  private FragmentFragmentPhotoTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvFiles) {
    this.rootView = rootView;
    this.rvFiles = rvFiles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFragmentPhotoTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFragmentPhotoTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false still lets the inflater give the new root layout params
    // from parent, and it returns the root itself, not parent. The root is added by hand only when
    // asked, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fragment_photo_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFragmentPhotoTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.rvFiles;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new FragmentFragmentPhotoTaskBinding((ConstraintLayout) rootView, rvFiles);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
