/*
 * Gives the login screen's views to callers as fields: the back button, the phone entry with its
 * send button, and the code entry with its login and resend buttons. Both inflate overloads go
 * through bind, which resolves each id in turn and passes the views to the private constructor.
 * The first missing id ends the labeled block and is reported by its resource name. Apart from
 * these view references the binding keeps no state.
 */
package ink.ei.emotionplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ink.ei.emotionplus.R;
import ink.ei.emotionplus.view.VerificationCodeEditText;

/**
 * Binds R.layout.activity_login: the phone panel and the code panel inside the root
 * constraint_layout, which must be a ConstraintLayout because bind casts it.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnRepeatSend;

  @NonNull
  public final Button btnSendCode;

  @NonNull
  public final ConstraintLayout constraintCode;

  /**
   * The same object as rootView, because bind takes the root itself for this field instead of
   * searching for it.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintPhone;

  @NonNull
  public final EditText phone;

  @NonNull
  public final TextView textPhone;

  @NonNull
  public final VerificationCodeEditText verificationCode;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull Button btnLogin, @NonNull Button btnRepeatSend, @NonNull Button btnSendCode,
      @NonNull ConstraintLayout constraintCode, @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintPhone, @NonNull EditText phone,
      @NonNull TextView textPhone, @NonNull VerificationCodeEditText verificationCode) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogin = btnLogin;
    this.btnRepeatSend = btnRepeatSend;
    this.btnSendCode = btnSendCode;
    this.constraintCode = constraintCode;
    this.constraintLayout = constraintLayout;
    this.constraintPhone = constraintPhone;
    this.phone = phone;
    this.textPhone = textPhone;
    this.verificationCode = verificationCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the parent's layout params apply, then attaches by hand when
    // asked; attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks views up in field order and throws NullPointerException naming the first id not found.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first absent view, so a layout that lacks both btn_login and phone is
      // reported as missing btn_login only.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_repeat_send;
      Button btnRepeatSend = ViewBindings.findChildViewById(rootView, id);
      if (btnRepeatSend == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      Button btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.constraint_code;
      ConstraintLayout constraintCode = ViewBindings.findChildViewById(rootView, id);
      if (constraintCode == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so it could never find the root
      // constraint_layout; the root is cast here instead, and a root of another type throws
      // ClassCastException before the later ids are checked.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.constraint_phone;
      ConstraintLayout constraintPhone = ViewBindings.findChildViewById(rootView, id);
      if (constraintPhone == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.text_phone;
      TextView textPhone = ViewBindings.findChildViewById(rootView, id);
      if (textPhone == null) {
        break missingId;
      }

      id = R.id.verification_code;
      // The view with this id must be a VerificationCodeEditText; any other widget type makes this
      // assignment throw ClassCastException instead of reporting a missing id.
      VerificationCodeEditText verificationCode = ViewBindings.findChildViewById(rootView, id);
      if (verificationCode == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, btnBack, btnLogin,
          btnRepeatSend, btnSendCode, constraintCode, constraintLayout, constraintPhone, phone,
          textPhone, verificationCode);
    }
    // For example, a layout without the code field yields a message naming
    // ink.ei.emotionplus:id/verification_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
