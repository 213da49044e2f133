/*
 * Gives the licence screen's views to callers as fields, so they need no id lookups of their own.
 * Both inflate overloads end in bind, which finds each child by id and hands the views to the
 * private constructor. A missing id leaves the labeled block early and is reported by its name.
 */
package ink.ei.emotionplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ink.ei.emotionplus.R;

/**
 * Binds R.layout.activity_licence: the header's back control and title, and the web view. The
 * root must be a ConstraintLayout, because bind casts it.
 */
public final class ActivityLicenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView commTextTopBack;

  @NonNull
  public final TextView commTextTopCenter;

  @NonNull
  public final WebView webView;

  /**
   * Private, so bind is the only way to get an instance, and each view it receives has already
   * been checked for null.
   */
  private ActivityLicenceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView commTextTopBack, @NonNull TextView commTextTopCenter,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.commTextTopBack = commTextTopBack;
    this.commTextTopCenter = commTextTopCenter;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asks to attach, so the parent's
    // layout params still apply, then adds the view by hand; asking to attach with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_licence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks views up in field order and throws NullPointerException naming the first id not found.
   */
  @NonNull
  public static ActivityLicenceBinding bind(@NonNull View rootView) {
    // Declared outside the block so that the throw below still knows which lookup failed.
    int id;
    missingId: {
      id = R.id.comm_text_top_back;
      ImageView commTextTopBack = ViewBindings.findChildViewById(rootView, id);
      if (commTextTopBack == null) {
        break missingId;
      }

      id = R.id.comm_text_top_center;
      TextView commTextTopCenter = ViewBindings.findChildViewById(rootView, id);
      if (commTextTopCenter == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityLicenceBinding((ConstraintLayout) rootView, commTextTopBack,
          commTextTopCenter, webView);
    }
    // Turns the id into its full resource name, e.g. ink.ei.emotionplus:id/web_view when only the
    // web view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
