/*
 * Binds fragment_object to typed fields for the object details view. inflate builds the tree from
 * the layout and passes it to bind. bind finds eleven child views by id in a fixed order and hands
 * them, with the LinearLayout root, to the constructor. The first id with no matching view ends
 * the search, and its resource name is thrown in a NullPointerException. So no binding exists with
 * a field left unset. Nothing here sets text, listeners or map state.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torverio.R;

import org.osmdroid.views.MapView;

/**
 * Typed handles to the views of fragment_object under a LinearLayout root. The et* fields are
 * TextViews despite their prefix.
 */
public final class FragmentObjectBinding implements ViewBinding {
  /**
   * Private, and returned typed as LinearLayout by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike cv in ItemMessageBinding, this one is found below the root, so it must not be the root
   * view itself.
   */
  @NonNull
  public final CardView cv;

  /**
   * Typed as TextView. If the layout's view here were some other type that is not a TextView, bind
   * would throw ClassCastException on assignment.
   */
  @NonNull
  public final TextView etAddressObject;

  @NonNull
  public final TextView etNameObject;

  @NonNull
  public final TextView etObjectConsoleName;

  @NonNull
  public final TextView etObjectOccupation;

  @NonNull
  public final TextView etovdStatusName;

  @NonNull
  public final FloatingActionButton fabAddTask;

  @NonNull
  public final FloatingActionButton fabFullscreen;

  /**
   * An osmdroid MapView. This class only holds it; nothing here configures the map or forwards
   * lifecycle calls to it.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final TextView tvSendLocation;

  @NonNull
  public final TextView tvTypeSecurity;

  /**
   * Only stores the eleven views and the root, in the order bind looks them up.
   */
  private FragmentObjectBinding(@NonNull LinearLayout rootView, @NonNull CardView cv,
      @NonNull TextView etAddressObject, @NonNull TextView etNameObject,
      @NonNull TextView etObjectConsoleName, @NonNull TextView etObjectOccupation,
      @NonNull TextView etovdStatusName, @NonNull FloatingActionButton fabAddTask,
      @NonNull FloatingActionButton fabFullscreen, @NonNull MapView map,
      @NonNull TextView tvSendLocation, @NonNull TextView tvTypeSecurity) {
    this.rootView = rootView;
    this.cv = cv;
    this.etAddressObject = etAddressObject;
    this.etNameObject = etNameObject;
    this.etObjectConsoleName = etObjectConsoleName;
    this.etObjectOccupation = etObjectOccupation;
    this.etovdStatusName = etovdStatusName;
    this.fabAddTask = fabAddTask;
    this.fabFullscreen = fabFullscreen;
    this.map = map;
    this.tvSendLocation = tvSendLocation;
    this.tvTypeSecurity = tvTypeSecurity;
  }

  /**
   * Gives the LinearLayout root, the view to pass on to whatever hosts this layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes from the XML get no LayoutParams. Use the
   * three-argument form when the container is known.
   */
  @NonNull
  public static FragmentObjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Can be called with attachToParent false and a non-null parent, to get correct LayoutParams
   * without adding the view.
   */
  @NonNull
  public static FragmentObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives the root its layout params; attaching, if asked, is the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_object, parent, false);
    // The root is added before bind runs. If bind then throws, the root stays in the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does no inflating. It binds any tree that holds these ids below rootView.
   */
  @NonNull
  public static FragmentObjectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // A break from this block skips the return and lands on the throw. Only finding all eleven
    // views builds a binding.
    missingId: {
      // The first of eleven lookups. When several views are missing, the one earliest in this
      // order is the one reported.
      id = R.id.cv;
      CardView cv = ViewBindings.findChildViewById(rootView, id);
      if (cv == null) {
        break missingId;
      }

      id = R.id.etAddressObject;
      TextView etAddressObject = ViewBindings.findChildViewById(rootView, id);
      if (etAddressObject == null) {
        break missingId;
      }

      id = R.id.etNameObject;
      TextView etNameObject = ViewBindings.findChildViewById(rootView, id);
      if (etNameObject == null) {
        break missingId;
      }

      id = R.id.etObjectConsoleName;
      TextView etObjectConsoleName = ViewBindings.findChildViewById(rootView, id);
      if (etObjectConsoleName == null) {
        break missingId;
      }

      id = R.id.etObjectOccupation;
      TextView etObjectOccupation = ViewBindings.findChildViewById(rootView, id);
      if (etObjectOccupation == null) {
        break missingId;
      }

      id = R.id.etovdStatusName;
      TextView etovdStatusName = ViewBindings.findChildViewById(rootView, id);
      if (etovdStatusName == null) {
        break missingId;
      }

      id = R.id.fabAddTask;
      FloatingActionButton fabAddTask = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTask == null) {
        break missingId;
      }

      id = R.id.fabFullscreen;
      FloatingActionButton fabFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fabFullscreen == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.tvSendLocation;
      TextView tvSendLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSendLocation == null) {
        break missingId;
      }

      // The last lookup. Reaching past it means every field is non-null.
      id = R.id.tvTypeSecurity;
      TextView tvTypeSecurity = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeSecurity == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentObjectBinding((LinearLayout) rootView, cv, etAddressObject, etNameObject,
          etObjectConsoleName, etObjectOccupation, etovdStatusName, fabAddTask, fabFullscreen, map,
          tvSendLocation, tvTypeSecurity);
    }
    // id still holds the id whose lookup gave null. getResourceName renders it as
    // package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind, so both inflate forms pass it to their caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
