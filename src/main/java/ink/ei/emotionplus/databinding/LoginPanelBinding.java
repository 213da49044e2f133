package ink.ei.emotionplus.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ink.ei.emotionplus.R;

/**
 * Binds R.layout.login_panel, which activity_main includes over its web view. The root must be a
 * ConstraintLayout, because bind casts it.
 */
public final class LoginPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final Button loginButton;

  private LoginPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage,
      @NonNull Button loginButton) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.loginButton = loginButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Looks views up in field order and throws NullPointerException naming the first id not found.
   */
  @NonNull
  public static LoginPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      return new LoginPanelBinding((ConstraintLayout) rootView, backImage, loginButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
