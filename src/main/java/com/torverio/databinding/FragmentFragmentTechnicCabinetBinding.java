/*
 * Binds the fragment_fragment_technic_cabinet layout, whose top view is a FrameLayout, to a holder
 * of twenty views: seven TextInputLayout wrappers, seven EditText fields, a CardView, an
 * ImageView, two RelativeLayouts, a ScrollView and one floating action button. inflate builds the
 * tree and hands the root to bind. bind looks up each view by id in a fixed order and builds the
 * holder only after all are found; otherwise it throws with the first missing id's resource name.
 * The binding holds no state beyond these references and the root.
 */
package com.torverio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.torverio.R;

public final class FragmentFragmentTechnicCabinetBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, so getRoot returns that type and bind casts the passed view to it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each TextInputLayout is found by its own id, separately from the EditText fields. Nothing in
   * this class links a particular EditText to a particular wrapper.
   */
  @NonNull
  public final TextInputLayout addressLayout;

  @NonNull
  public final CardView cv;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout fullNameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextInputLayout loginLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputLayout postNameLayout;

  @NonNull
  public final TextInputLayout pwsLayout;

  @NonNull
  public final RelativeLayout relative1;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final ScrollView scroolView1;

  @NonNull
  public final EditText tvAddress;

  @NonNull
  public final EditText tvEmail;

  @NonNull
  public final EditText tvFullName;

  @NonNull
  public final EditText tvLogin;

  @NonNull
  public final EditText tvPassw;

  @NonNull
  public final EditText tvPhone;

  @NonNull
  public final EditText tvPostName;

  @NonNull
  public final FloatingActionButton updateUserFAB;

  /**
   * Twenty-one parameters, many of the same type, are stored as given. Their order must match the
   * single call in bind, because a swap between two EditText or two TextInputLayout arguments
   * would still compile.
   */
  private FragmentFragmentTechnicCabinetBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputLayout addressLayout, @NonNull CardView cv,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout fullNameLayout,
      @NonNull ImageView imageView, @NonNull TextInputLayout loginLayout,
      @NonNull TextInputLayout phoneLayout, @NonNull TextInputLayout postNameLayout,
      @NonNull TextInputLayout pwsLayout, @NonNull RelativeLayout relative1,
      @NonNull RelativeLayout relativeLayout2, @NonNull ScrollView scroolView1,
      @NonNull EditText tvAddress, @NonNull EditText tvEmail, @NonNull EditText tvFullName,
      @NonNull EditText tvLogin, @NonNull EditText tvPassw, @NonNull EditText tvPhone,
      @NonNull EditText tvPostName, @NonNull FloatingActionButton updateUserFAB) {
    this.rootView = rootView;
    this.addressLayout = addressLayout;
    this.cv = cv;
    this.emailLayout = emailLayout;
    this.fullNameLayout = fullNameLayout;
    this.imageView = imageView;
    this.loginLayout = loginLayout;
    this.phoneLayout = phoneLayout;
    this.postNameLayout = postNameLayout;
    this.pwsLayout = pwsLayout;
    this.relative1 = relative1;
    this.relativeLayout2 = relativeLayout2;
    this.scroolView1 = scroolView1;
    this.tvAddress = tvAddress;
    this.tvEmail = tvEmail;
    this.tvFullName = tvFullName;
    this.tvLogin = tvLogin;
    this.tvPassw = tvPassw;
    this.tvPhone = tvPhone;
    this.tvPostName = tvPostName;
    this.updateUserFAB = updateUserFAB;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFragmentTechnicCabinetBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach, so the root has no layout params
    // from a container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFragmentTechnicCabinetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attach false so that it returns the inflated root, which bind
    // needs. Attaching happens afterwards only on request, and that path requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_fragment_technic_cabinet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind accepts any view whose subtree holds all twenty ids. The result is only valid for this
   * layout's root, because the holder stores rootView cast to FrameLayout as its root.
   */
  @NonNull
  public static FragmentFragmentTechnicCabinetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block with id still set to the id being searched, so the
    // code after the block can report exactly which view was absent.
    missingId: {
      id = R.id.address_layout;
      TextInputLayout addressLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressLayout == null) {
        break missingId;
      }

      // ids are resolved only among the views under rootView. The same id used in another layout's
      // tree is therefore never picked up here.
      id = R.id.cv;
      CardView cv = ViewBindings.findChildViewById(rootView, id);
      if (cv == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.full_name_layout;
      TextInputLayout fullNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullNameLayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.login_layout;
      TextInputLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.phone_layout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.post_name_layout;
      TextInputLayout postNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (postNameLayout == null) {
        break missingId;
      }

      id = R.id.pws_layout;
      TextInputLayout pwsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwsLayout == null) {
        break missingId;
      }

      id = R.id.relative1;
      RelativeLayout relative1 = ViewBindings.findChildViewById(rootView, id);
      if (relative1 == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.scroolView1;
      ScrollView scroolView1 = ViewBindings.findChildViewById(rootView, id);
      if (scroolView1 == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      EditText tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      EditText tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvFullName;
      EditText tvFullName = ViewBindings.findChildViewById(rootView, id);
      if (tvFullName == null) {
        break missingId;
      }

      id = R.id.tvLogin;
      EditText tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tvPassw;
      EditText tvPassw = ViewBindings.findChildViewById(rootView, id);
      if (tvPassw == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      EditText tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvPostName;
      EditText tvPostName = ViewBindings.findChildViewById(rootView, id);
      if (tvPostName == null) {
        break missingId;
      }

      // This is the last lookup. Passing it means all twenty views were found and the holder can
      // be built.
      id = R.id.updateUserFAB;
      FloatingActionButton updateUserFAB = ViewBindings.findChildViewById(rootView, id);
      if (updateUserFAB == null) {
        break missingId;
      }

      // This cast is the last point that can fail: a root other than a FrameLayout throws
      // ClassCastException even when every child view was found.
      return new FragmentFragmentTechnicCabinetBinding((FrameLayout) rootView, addressLayout, cv,
          emailLayout, fullNameLayout, imageView, loginLayout, phoneLayout, postNameLayout,
          pwsLayout, relative1, relativeLayout2, scroolView1, tvAddress, tvEmail, tvFullName,
          tvLogin, tvPassw, tvPhone, tvPostName, updateUserFAB);
    }
    // The numeric id is turned into its full resource name, for example com.torverio:id/tvLogin,
    // so the exception identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
