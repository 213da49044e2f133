/*
 * Binds the translate_error layout by finding its cancel, retry and two other text views by id and
 * holding them, with the root, in final fields. Both inflate overloads end in bind, so the views
 * are checked in one place only. If an id is absent, bind throws a NullPointerException rather
 * than returning a holder with a null field.
 */
package ink.ei.emotionplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ink.ei.emotionplus.R;

public final class TranslateErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView retryText;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView7;

  private TranslateErrorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancelText,
      @NonNull TextView retryText, @NonNull TextView textView17, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.retryText = retryText;
    this.textView17 = textView17;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TranslateErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TranslateErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the inflated root itself, then adds
    // that root by hand when asked. A null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.translate_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranslateErrorBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cancel_text;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.retry_text;
      TextView retryText = ViewBindings.findChildViewById(rootView, id);
      if (retryText == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException here.
      return new TranslateErrorBinding((ConstraintLayout) rootView, cancelText, retryText,
          textView17, textView7);
    }
    // getResourceName gives the full package:type/name form, so the message names the exact view.
    // Lookups run in field order, so when several ids are absent only the first is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
