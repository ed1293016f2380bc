/*
 * Fills MainActivity's view fields by looking up each id under a root view and casting it to the
 * field's type, and can later clear them. The one-argument constructor uses the activity window's
 * decor view as that root. The two-argument constructor does the lookups under the given source.
 * unbind nulls every field and the stored target, so a second call throws.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live. unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the window's top view, so any id inside the activity's content can be
    // found, provided setContentView has already run.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type. The "field
    // 'ivDebug'" text names the field in that error. Each line here must match one @BindView field
    // in MainActivity.
    target.ivDebug = Utils.findRequiredViewAsType(source, R.id.iv_croqueta_main, "field 'ivDebug'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.llProfileContainer = Utils.findRequiredViewAsType(source, R.id.ll_profile_menu_container, "field 'llProfileContainer'", LinearLayout.class);
    target.llChangeLanguage = Utils.findRequiredViewAsType(source, R.id.ll_change_language, "field 'llChangeLanguage'", LinearLayout.class);
    target.llCloseSession = Utils.findRequiredViewAsType(source, R.id.ll_close_session, "field 'llCloseSession'", LinearLayout.class);
    target.rlLanguageFade = Utils.findRequiredViewAsType(source, R.id.rl_language_fade, "field 'rlLanguageFade'", RelativeLayout.class);
    target.llLanguageSelector = Utils.findRequiredViewAsType(source, R.id.ll_language_selector, "field 'llLanguageSelector'", LinearLayout.class);
    target.rlSpanish = Utils.findRequiredViewAsType(source, R.id.rl_spanish, "field 'rlSpanish'", RelativeLayout.class);
    target.tvSpanish = Utils.findRequiredViewAsType(source, R.id.tv_spanish, "field 'tvSpanish'", TextView.class);
    target.rlValencian = Utils.findRequiredViewAsType(source, R.id.rl_valencian, "field 'rlValencian'", RelativeLayout.class);
    target.tvValencian = Utils.findRequiredViewAsType(source, R.id.tv_valencian, "field 'tvValencian'", TextView.class);
    target.rlGalician = Utils.findRequiredViewAsType(source, R.id.rl_galician, "field 'rlGalician'", RelativeLayout.class);
    target.tvGalician = Utils.findRequiredViewAsType(source, R.id.tv_galician, "field 'tvGalician'", TextView.class);
    target.ivPorfolio = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_item, "field 'ivPorfolio'", ImageView.class);
    target.tvPorfolio = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_item, "field 'tvPorfolio'", TextView.class);
    target.ivApplause = Utils.findRequiredViewAsType(source, R.id.iv_applau_item, "field 'ivApplause'", ImageView.class);
    target.tvApplause = Utils.findRequiredViewAsType(source, R.id.tv_applau_item, "field 'tvApplause'", TextView.class);
    target.ivCamera = Utils.findRequiredViewAsType(source, R.id.iv_camera_item, "field 'ivCamera'", ImageView.class);
    target.tvCamera = Utils.findRequiredViewAsType(source, R.id.tv_camera_item, "field 'tvCamera'", TextView.class);
    target.ivWord = Utils.findRequiredViewAsType(source, R.id.iv_word_item, "field 'ivWord'", ImageView.class);
    target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word_item, "field 'tvWord'", TextView.class);
    target.ivSmile = Utils.findRequiredViewAsType(source, R.id.iv_smile_item, "field 'ivSmile'", ImageView.class);
    target.tvSmile = Utils.findRequiredViewAsType(source, R.id.tv_smile_item, "field 'tvSmile'", TextView.class);
    target.ivBox = Utils.findRequiredViewAsType(source, R.id.iv_box_item, "field 'ivBox'", ImageView.class);
    target.tvBox = Utils.findRequiredViewAsType(source, R.id.tv_box_item, "field 'tvBox'", TextView.class);
    // Adding or removing a bound view in MainActivity needs a matching line in this constructor
    // and in unbind.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even a partially completed unbind counts as
    // done.
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.ivDebug = null;
    target.ivAvatar = null;
    target.llProfileContainer = null;
    target.llChangeLanguage = null;
    target.llCloseSession = null;
    target.rlLanguageFade = null;
    target.llLanguageSelector = null;
    target.rlSpanish = null;
    target.tvSpanish = null;
    target.rlValencian = null;
    target.tvValencian = null;
    target.rlGalician = null;
    target.tvGalician = null;
    target.ivPorfolio = null;
    target.tvPorfolio = null;
    target.ivApplause = null;
    target.tvApplause = null;
    target.ivCamera = null;
    target.tvCamera = null;
    target.ivWord = null;
    target.tvWord = null;
    target.ivSmile = null;
    target.tvSmile = null;
    target.ivBox = null;
    target.tvBox = null;
    target.tvVersion = null;
  }
}
