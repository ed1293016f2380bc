/*
 * Connects each of the eighteen annotated view fields of SecretWordActivity to its view in the
 * layout by id, and sets all eighteen back to null in unbind.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class SecretWordActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private SecretWordActivity target;

  public SecretWordActivity_ViewBinding(SecretWordActivity target) {
    // Searches the whole window decor view, so setContentView must already have run when this
    // constructor is used.
    this(target, target.getWindow().getDecorView());
  }

  public SecretWordActivity_ViewBinding(SecretWordActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view has a
    // different type, so binding stops at the first bad view.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_secret_word, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_secret_word_title, "field 'tvTitle'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_secret_word_more, "field 'ivMore'", ImageView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more_secret_word_detail, "field 'llMore'", LinearLayout.class);
    target.llNewWord = Utils.findRequiredViewAsType(source, R.id.ll_new_word, "field 'llNewWord'", LinearLayout.class);
    target.llWriteAWordContainer = Utils.findRequiredViewAsType(source, R.id.ll_write_a_word_container, "field 'llWriteAWordContainer'", LinearLayout.class);
    target.tvWriteaWord = Utils.findRequiredViewAsType(source, R.id.tv_write_a_word, "field 'tvWriteaWord'", TextView.class);
    target.etSecretWord = Utils.findRequiredViewAsType(source, R.id.et_secret_word, "field 'etSecretWord'", EditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel_secret_word, "field 'tvCancel'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_secret_word, "field 'tvSave'", TextView.class);
    target.rlFade = Utils.findRequiredViewAsType(source, R.id.rl_secret_word_fade, "field 'rlFade'", RelativeLayout.class);
    target.llGuessWordContainer = Utils.findRequiredViewAsType(source, R.id.ll_guess_secret_word_container, "field 'llGuessWordContainer'", LinearLayout.class);
    target.tvDetectedWord = Utils.findRequiredViewAsType(source, R.id.tv_detected_word, "field 'tvDetectedWord'", TextView.class);
    target.ivMic = Utils.findRequiredViewAsType(source, R.id.iv_mic, "field 'ivMic'", ImageView.class);
    target.tvWordToGuess = Utils.findRequiredViewAsType(source, R.id.tv_word_to_guess, "field 'tvWordToGuess'", TextView.class);
    target.ivDots = Utils.findRequiredViewAsType(source, R.id.iv_animated_dots, "field 'ivDots'", ImageView.class);
    target.ivConfeti = Utils.findRequiredViewAsType(source, R.id.iv_secret_word_confeti, "field 'ivConfeti'", ImageView.class);
    target.tvListeningWord = Utils.findRequiredViewAsType(source, R.id.tv_listening_word, "field 'tvListeningWord'", TextView.class);
  }

  @Override
  public void unbind() {
    SecretWordActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // activity.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.ivMore = null;
    target.llMore = null;
    target.llNewWord = null;
    target.llWriteAWordContainer = null;
    target.tvWriteaWord = null;
    target.etSecretWord = null;
    target.tvCancel = null;
    target.tvSave = null;
    target.rlFade = null;
    target.llGuessWordContainer = null;
    target.tvDetectedWord = null;
    target.ivMic = null;
    target.tvWordToGuess = null;
    target.ivDots = null;
    target.ivConfeti = null;
    target.tvListeningWord = null;
  }
}
