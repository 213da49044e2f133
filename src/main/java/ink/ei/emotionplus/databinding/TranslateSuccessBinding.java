/*
 * Binds the translate_success layout: a content text, an image, two buttons and a text view, each
 * looked up by id under the root and kept in final fields beside the ConstraintLayout root. Both
 * inflate overloads funnel into bind, and getRoot hands the root back to whoever shows it. Views
 * are checked in declaration order, so if both content and use_button are missing, only content
 * appears in the error.
 */
package ink.ei.emotionplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ink.ei.emotionplus.R;

public final class TranslateSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button rechargeButton2;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button useButton;

  private TranslateSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
      @NonNull ImageView imageView, @NonNull Button rechargeButton2, @NonNull TextView textView,
      @NonNull Button useButton) {
    this.rootView = rootView;
    this.content = content;
    this.imageView = imageView;
    this.rechargeButton2 = rechargeButton2;
    this.textView = textView;
    this.useButton = useButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TranslateSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TranslateSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the inflated root itself, which is then
    // added by hand. parent must not be null when attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.translate_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranslateSuccessBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The lookup covers only rootView's own hierarchy; an id that exists elsewhere in the window
      // still counts as missing.
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recharge_button2;
      Button rechargeButton2 = ViewBindings.findChildViewById(rootView, id);
      if (rechargeButton2 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.use_button;
      Button useButton = ViewBindings.findChildViewById(rootView, id);
      if (useButton == null) {
        break missingId;
      }

      // The root of the layout must be a ConstraintLayout, or this cast throws a
      // ClassCastException.
      return new TranslateSuccessBinding((ConstraintLayout) rootView, content, imageView,
          rechargeButton2, textView, useButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full package:type/name of the first id that failed, so the broken
    // layout entry can be found directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
