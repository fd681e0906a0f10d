/*
 * Binds activity_messages to typed fields for the messages screen. inflate builds the view tree
 * from the layout, and bind collects eleven child views by id. The constructor then stores them
 * with the LinearLayout root. Lookups run in a fixed order and stop at the first id that yields no
 * view, and that id's resource name is thrown in a NullPointerException. Callers read the final
 * public fields. Nothing here reads or changes what the views show.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torverio.R;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Typed handles to the views of activity_messages under a LinearLayout root. The two mode buttons
 * sit inside sgMode and get their own fields.
 */
public final class ActivityMessagesBinding implements ViewBinding {
  /**
   * Private, and handed out only through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id btn_custom. The field name is that id in camel case.
   */
  @NonNull
  public final RadioButton btnCustom;

  /**
   * Bound from btn_now. Like btnCustom, it is found by searching from the root, not from sgMode.
   */
  @NonNull
  public final RadioButton btnNow;

  @NonNull
  public final ImageButton ibMinus;

  @NonNull
  public final ImageButton ibPlus;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final SegmentedGroup sgMode;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvSelectDate;

  /**
   * Only stores what bind passes in, in the same order as the lookups.
   */
  private ActivityMessagesBinding(@NonNull LinearLayout rootView, @NonNull RadioButton btnCustom,
      @NonNull RadioButton btnNow, @NonNull ImageButton ibMinus, @NonNull ImageButton ibPlus,
      @NonNull ProgressBar pb, @NonNull RecyclerView rvMessages, @NonNull SegmentedGroup sgMode,
      @NonNull SwipeRefreshLayout swipe, @NonNull Toolbar toolbar, @NonNull TextView tvPeriod,
      @NonNull TextView tvSelectDate) {
    this.rootView = rootView;
    this.btnCustom = btnCustom;
    this.btnNow = btnNow;
    this.ibMinus = ibMinus;
    this.ibPlus = ibPlus;
    this.pb = pb;
    this.rvMessages = rvMessages;
    this.sgMode = sgMode;
    this.swipe = swipe;
    this.toolbar = toolbar;
    this.tvPeriod = tvPeriod;
    this.tvSelectDate = tvSelectDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_* attributes from the XML are not turned into
   * LayoutParams. Pass the container to the other form when one is known.
   */
  @NonNull
  public static ActivityMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives the root its layout params; attaching, if asked, is the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_messages, parent, false);
    // The root joins the parent before bind runs. So a failing bind still leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates nothing. Any tree with these eleven ids below rootView can be bound, however it was
   * built.
   */
  @NonNull
  public static ActivityMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // Each break jumps past the return to the throw. Only finding all eleven views reaches the
    // constructor.
    missingId: {
      // This order decides which view is reported when several are missing: the earliest one in
      // this list.
      id = R.id.btn_custom;
      RadioButton btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
        break missingId;
      }

      id = R.id.btn_now;
      RadioButton btnNow = ViewBindings.findChildViewById(rootView, id);
      if (btnNow == null) {
        break missingId;
      }

      id = R.id.ibMinus;
      ImageButton ibMinus = ViewBindings.findChildViewById(rootView, id);
      if (ibMinus == null) {
        break missingId;
      }

      id = R.id.ibPlus;
      ImageButton ibPlus = ViewBindings.findChildViewById(rootView, id);
      if (ibPlus == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.sgMode;
      // If the view with id sgMode exists but is not a SegmentedGroup, this assignment throws
      // ClassCastException rather than the missing-view exception.
      SegmentedGroup sgMode = ViewBindings.findChildViewById(rootView, id);
      if (sgMode == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPeriod;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tvSelectDate;
      TextView tvSelectDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDate == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityMessagesBinding((LinearLayout) rootView, btnCustom, btnNow, ibMinus,
          ibPlus, pb, rvMessages, sgMode, swipe, toolbar, tvPeriod, tvSelectDate);
    }
    // id is still the one whose lookup gave null. getResourceName turns it into package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
