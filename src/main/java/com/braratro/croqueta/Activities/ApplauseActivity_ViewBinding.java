/*
 * Connects ApplauseActivity's view fields to the views of its layout by resource ID, and releases
 * them again. The constructor looks up each ID under a root view and casts it to the field's type,
 * failing when a view is absent or of another type. unbind nulls every field and refuses a second
 * call. Because the lookups run against the current layout, binding must follow setContentView, as
 * it does in ApplauseActivity.onCreate.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class ApplauseActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  private ApplauseActivity target;

  public ApplauseActivity_ViewBinding(ApplauseActivity target) {
    // Uses the window's decor view as the root so that every view in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ApplauseActivity_ViewBinding(ApplauseActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the failure message when the ID can't be found or cast.
    target.ivBackBackground = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_applause, "field 'ivBackBackground'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_applause, "field 'ivBack'", ImageView.class);
    target.tvAppTitle = Utils.findRequiredViewAsType(source, R.id.tv_applause_title, "field 'tvAppTitle'", TextView.class);
    // The level numbering used by ApplauseActivity: level 1 is bound to ll_app_green_2, level 2 to
    // ll_app_green, then yellow, orange and red for levels 3 to 5.
    target.llLevel1 = Utils.findRequiredViewAsType(source, R.id.ll_app_green_2, "field 'llLevel1'", LinearLayout.class);
    target.ivStarLevel1 = Utils.findRequiredViewAsType(source, R.id.iv_star_green_2, "field 'ivStarLevel1'", ImageView.class);
    target.llLevel2 = Utils.findRequiredViewAsType(source, R.id.ll_app_green, "field 'llLevel2'", LinearLayout.class);
    target.ivStarLevel2 = Utils.findRequiredViewAsType(source, R.id.iv_star_green, "field 'ivStarLevel2'", ImageView.class);
    target.llLevel3 = Utils.findRequiredViewAsType(source, R.id.ll_app_yellow, "field 'llLevel3'", LinearLayout.class);
    target.ivStarLevel3 = Utils.findRequiredViewAsType(source, R.id.iv_star_yellow, "field 'ivStarLevel3'", ImageView.class);
    target.llLevel4 = Utils.findRequiredViewAsType(source, R.id.ll_app_orange, "field 'llLevel4'", LinearLayout.class);
    target.ivStarLevel4 = Utils.findRequiredViewAsType(source, R.id.iv_star_orange, "field 'ivStarLevel4'", ImageView.class);
    target.llLevel5 = Utils.findRequiredViewAsType(source, R.id.ll_app_red, "field 'llLevel5'", LinearLayout.class);
    target.ivStarLevel5 = Utils.findRequiredViewAsType(source, R.id.iv_star_red, "field 'ivStarLevel5'", ImageView.class);
    target.llAlpha = Utils.findRequiredViewAsType(source, R.id.ll_alpha, "field 'llAlpha'", LinearLayout.class);
    target.ivAppIndicator = Utils.findRequiredViewAsType(source, R.id.iv_app_arrow, "field 'ivAppIndicator'", ImageView.class);
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.iv_applause_icon, "field 'ivAppIcon'", ImageView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_applause_feedback, "field 'tvFeedback'", TextView.class);
  }

  @Override
  public void unbind() {
    ApplauseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind throws instead of nulling the fields again.
    this.target = null;

    target.ivBackBackground = null;
    target.ivBack = null;
    target.tvAppTitle = null;
    target.llLevel1 = null;
    target.ivStarLevel1 = null;
    target.llLevel2 = null;
    target.ivStarLevel2 = null;
    target.llLevel3 = null;
    target.ivStarLevel3 = null;
    target.llLevel4 = null;
    target.ivStarLevel4 = null;
    target.llLevel5 = null;
    target.ivStarLevel5 = null;
    target.llAlpha = null;
    target.ivAppIndicator = null;
    target.ivAppIcon = null;
    target.tvFeedback = null;
  }
}
