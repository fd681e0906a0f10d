/*
 * Binds the add-task screen's layout to typed fields. inflate turns activity_add_task into a view
 * tree and hands it to bind. bind looks up nine child views by id in a fixed order and passes
 * them, with the root, to the constructor. The first id that yields no view stops the search, and
 * its resource name goes into a NullPointerException. So a binding either holds every view or is
 * not made at all.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverio.R;

/**
 * Typed handles to the views of activity_add_task under a ScrollView root. Each field is set once in
 * the private constructor, which only bind reaches, so none is ever null.
 */
public final class ActivityAddTaskBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which returns it typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText etDialogComment;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final Spinner spDoer;

  @NonNull
  public final Spinner spTypeTask;

  @NonNull
  public final TextView tvDoerErr;

  @NonNull
  public final TextView tvTypeTaskErr;

  /**
   * Takes the views in the order bind finds them and only stores them. It does no lookups or
   * checks of its own.
   */
  private ActivityAddTaskBinding(@NonNull ScrollView rootView, @NonNull Button btnCancel,
      @NonNull Button btnClear, @NonNull Button btnOk, @NonNull EditText etDialogComment,
      @NonNull ImageView ivPhoto, @NonNull Spinner spDoer, @NonNull Spinner spTypeTask,
      @NonNull TextView tvDoerErr, @NonNull TextView tvTypeTaskErr) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnOk = btnOk;
    this.etDialogComment = etDialogComment;
    this.ivPhoto = ivPhoto;
    this.spDoer = spDoer;
    this.spTypeTask = spTypeTask;
    this.tvDoerErr = tvDoerErr;
    this.tvTypeTaskErr = tvTypeTaskErr;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes from the XML get no LayoutParams to land in.
   * Use the three-argument form when the view goes into a known container.
   */
  @NonNull
  public static ActivityAddTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives the root its layout params; attaching, if asked, is the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_task, parent, false);
    // Attaching happens before bind. So the root is already in the parent even if bind then
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs no inflating. It works on any tree that holds these nine ids below rootView, such as one
   * inflated elsewhere.
   */
  @NonNull
  public static ActivityAddTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // A break leaves this block and skips the return, falling through to the throw. Only a run
    // that finds all nine views reaches the constructor.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first missing view. If both btnCancel and btnOk are absent, only
      // btnCancel is named.
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.etDialogComment;
      EditText etDialogComment = ViewBindings.findChildViewById(rootView, id);
      if (etDialogComment == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.spDoer;
      Spinner spDoer = ViewBindings.findChildViewById(rootView, id);
      if (spDoer == null) {
        break missingId;
      }

      id = R.id.spTypeTask;
      Spinner spTypeTask = ViewBindings.findChildViewById(rootView, id);
      if (spTypeTask == null) {
        break missingId;
      }

      id = R.id.tvDoerErr;
      TextView tvDoerErr = ViewBindings.findChildViewById(rootView, id);
      if (tvDoerErr == null) {
        break missingId;
      }

      id = R.id.tvTypeTaskErr;
      TextView tvTypeTaskErr = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeTaskErr == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ScrollView.
      return new ActivityAddTaskBinding((ScrollView) rootView, btnCancel, btnClear, btnOk,
          etDialogComment, ivPhoto, spDoer, spTypeTask, tvDoerErr, tvTypeTaskErr);
    }
    // id still holds the last id tried, which is the one that came back null. getResourceName
    // gives its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
