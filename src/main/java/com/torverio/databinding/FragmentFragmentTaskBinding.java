/*
 * Binds the fragment_fragment_task layout, which holds an osmdroid map, four floating action
 * buttons and twelve text views among its twenty-one named children, to one holder object. inflate
 * creates the view tree and passes its root to bind. bind resolves every child by id, one after
 * another, and calls the private constructor only if every lookup succeeds, so each public field
 * of a returned holder is non-null. The fields are final and set once, so a holder stays tied to
 * the one view tree it was built from, and a fresh tree needs a new inflate or bind.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torverio.R;

import org.osmdroid.views.MapView;

public final class FragmentFragmentTaskBinding implements ViewBinding {
  /**
   * This is the top view of the inflated layout. It stays private and is exposed only through
   * getRoot, typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field from here down holds one view that bind found under the root. Being public
   * final, they are read directly by callers and cannot be reassigned.
   */
  @NonNull
  public final ConstraintLayout clMap;

  @NonNull
  public final CardView cv;

  @NonNull
  public final TextView etComment;

  @NonNull
  public final TextView etDoerFullName;

  @NonNull
  public final TextView etInfoTask;

  @NonNull
  public final TextView etInitiatorText;

  @NonNull
  public final TextView etTypeTaskName;

  @NonNull
  public final TextView etWardenFullName;

  @NonNull
  public final FloatingActionButton fabAddTag;

  @NonNull
  public final FloatingActionButton fabDirections;

  @NonNull
  public final FloatingActionButton fabFullscreen;

  @NonNull
  public final FloatingActionButton fabNavigate;

  @NonNull
  public final ImageView imgTransparent;

  /**
   * This MapView is held like any other child. The binding does nothing specific to the map beyond
   * storing the reference.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ScrollView svTask;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvCompleteDate;

  @NonNull
  public final TextView tvCreateDate;

  @NonNull
  public final TextView tvObjectNameElse;

  @NonNull
  public final TextView tvSendLocation;

  @NonNull
  public final TextView tvid;

  /**
   * The constructor is private, so instances only come from bind, which passes views it has
   * already checked for null. The argument order must match the call in bind: many parameters
   * share the TextView type, so swapping two of them would still compile but would wire the wrong
   * views.
   */
  private FragmentFragmentTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMap, @NonNull CardView cv, @NonNull TextView etComment,
      @NonNull TextView etDoerFullName, @NonNull TextView etInfoTask,
      @NonNull TextView etInitiatorText, @NonNull TextView etTypeTaskName,
      @NonNull TextView etWardenFullName, @NonNull FloatingActionButton fabAddTag,
      @NonNull FloatingActionButton fabDirections, @NonNull FloatingActionButton fabFullscreen,
      @NonNull FloatingActionButton fabNavigate, @NonNull ImageView imgTransparent,
      @NonNull MapView map, @NonNull ScrollView svTask, @NonNull TextView tvAddress,
      @NonNull TextView tvCompleteDate, @NonNull TextView tvCreateDate,
      @NonNull TextView tvObjectNameElse, @NonNull TextView tvSendLocation,
      @NonNull TextView tvid) {
    this.rootView = rootView;
    this.clMap = clMap;
    this.cv = cv;
    this.etComment = etComment;
    this.etDoerFullName = etDoerFullName;
    this.etInfoTask = etInfoTask;
    this.etInitiatorText = etInitiatorText;
    this.etTypeTaskName = etTypeTaskName;
    this.etWardenFullName = etWardenFullName;
    this.fabAddTag = fabAddTag;
    this.fabDirections = fabDirections;
    this.fabFullscreen = fabFullscreen;
    this.fabNavigate = fabNavigate;
    this.imgTransparent = imgTransparent;
    this.map = map;
    this.svTask = svTask;
    this.tvAddress = tvAddress;
    this.tvCompleteDate = tvCompleteDate;
    this.tvCreateDate = tvCreateDate;
    this.tvObjectNameElse = tvObjectNameElse;
    this.tvSendLocation = tvSendLocation;
    this.tvid = tvid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere. The caller places it in a hierarchy itself.
   */
  @NonNull
  public static FragmentFragmentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the new root rather than
    // parent. Attaching is then done separately, and a true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_fragment_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFragmentTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // The labeled block turns each failed lookup into a jump past the return. At that point id
    // still holds the id that was not found. Control reaches the return only when all twenty-one
    // views exist.
    missingId: {
      // Lookups run in field order. If several views are missing, the message names the first in
      // this order; for example, if cl_map and tvid are both absent, only cl_map is reported.
      id = R.id.cl_map;
      ConstraintLayout clMap = ViewBindings.findChildViewById(rootView, id);
      if (clMap == null) {
        break missingId;
      }

      id = R.id.cv;
      CardView cv = ViewBindings.findChildViewById(rootView, id);
      if (cv == null) {
        break missingId;
      }

      id = R.id.etComment;
      TextView etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.etDoerFullName;
      TextView etDoerFullName = ViewBindings.findChildViewById(rootView, id);
      if (etDoerFullName == null) {
        break missingId;
      }

      id = R.id.etInfoTask;
      TextView etInfoTask = ViewBindings.findChildViewById(rootView, id);
      if (etInfoTask == null) {
        break missingId;
      }

      id = R.id.etInitiatorText;
      TextView etInitiatorText = ViewBindings.findChildViewById(rootView, id);
      if (etInitiatorText == null) {
        break missingId;
      }

      id = R.id.etTypeTaskName;
      TextView etTypeTaskName = ViewBindings.findChildViewById(rootView, id);
      if (etTypeTaskName == null) {
        break missingId;
      }

      id = R.id.etWardenFullName;
      TextView etWardenFullName = ViewBindings.findChildViewById(rootView, id);
      if (etWardenFullName == null) {
        break missingId;
      }

      id = R.id.fab_add_tag;
      FloatingActionButton fabAddTag = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTag == null) {
        break missingId;
      }

      id = R.id.fab_directions;
      FloatingActionButton fabDirections = ViewBindings.findChildViewById(rootView, id);
      if (fabDirections == null) {
        break missingId;
      }

      id = R.id.fab_fullscreen;
      FloatingActionButton fabFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fabFullscreen == null) {
        break missingId;
      }

      id = R.id.fab_navigate;
      FloatingActionButton fabNavigate = ViewBindings.findChildViewById(rootView, id);
      if (fabNavigate == null) {
        break missingId;
      }

      id = R.id.img_transparent;
      ImageView imgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (imgTransparent == null) {
        break missingId;
      }

      // findChildViewById returns its result through a generic type. A view with id map that is
      // not a MapView therefore fails with a ClassCastException at this assignment, not with the
      // missing-view message.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.sv_task;
      ScrollView svTask = ViewBindings.findChildViewById(rootView, id);
      if (svTask == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvCompleteDate;
      TextView tvCompleteDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCompleteDate == null) {
        break missingId;
      }

      id = R.id.tvCreateDate;
      TextView tvCreateDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateDate == null) {
        break missingId;
      }

      id = R.id.tvObjectNameElse;
      TextView tvObjectNameElse = ViewBindings.findChildViewById(rootView, id);
      if (tvObjectNameElse == null) {
        break missingId;
      }

      id = R.id.tv_send_location;
      TextView tvSendLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSendLocation == null) {
        break missingId;
      }

      id = R.id.tvid;
      TextView tvid = ViewBindings.findChildViewById(rootView, id);
      if (tvid == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed. A root of another
      // type throws here even though every child was found.
      return new FragmentFragmentTaskBinding((ConstraintLayout) rootView, clMap, cv, etComment,
          etDoerFullName, etInfoTask, etInitiatorText, etTypeTaskName, etWardenFullName, fabAddTag,
          fabDirections, fabFullscreen, fabNavigate, imgTransparent, map, svTask, tvAddress,
          tvCompleteDate, tvCreateDate, tvObjectNameElse, tvSendLocation, tvid);
    }
    // getResourceName turns the numeric id into its package:type/entry form, such as
    // com.torverio:id/tvid, so the exception names the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
