/*
 * Connects each view field of SmileInitialActivity to the view with the matching id under a root
 * view, and clears those fields again on unbind. Construction does all the lookups at once. A
 * single unbind call then nulls the fields and releases the activity, and the instance cannot be
 * used after that.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class SmileInitialActivity_ViewBinding implements Unbinder {
  private SmileInitialActivity target;

  public SmileInitialActivity_ViewBinding(SmileInitialActivity target) {
    // Uses the activity window's decor view as the root, so lookups span the whole inflated
    // content.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails if no view with that id exists under source or it is not of the given class.
   * The quoted string names the field in that error.
   */
  public SmileInitialActivity_ViewBinding(SmileInitialActivity target,
      View source) {
    this.target = target;

    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_smile, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_smile, "field 'ivBack'", ImageView.class);
    target.llSelector = Utils.findRequiredViewAsType(source, R.id.ll_smile_selector, "field 'llSelector'", LinearLayout.class);
    target.tvSmileSelector = Utils.findRequiredViewAsType(source, R.id.tv_smile_class_selector, "field 'tvSmileSelector'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_smile_title, "field 'tvTitle'", TextView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_feedback_smile, "field 'tvFeedback'", TextView.class);
    target.ivSmileImagePreview = Utils.findRequiredViewAsType(source, R.id.iv_smile_image_preview, "field 'ivSmileImagePreview'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_smile_date_preview, "field 'tvDate'", TextView.class);
    target.ivOpenGallery = Utils.findRequiredViewAsType(source, R.id.iv_open_smiles_gallery, "field 'ivOpenGallery'", ImageView.class);
    target.ivNewPhoto = Utils.findRequiredViewAsType(source, R.id.iv_new_smile_photo, "field 'ivNewPhoto'", ImageView.class);
    target.rlFade = Utils.findRequiredViewAsType(source, R.id.rl_smile_fade, "field 'rlFade'", RelativeLayout.class);
    target.llSelectorContainer = Utils.findRequiredViewAsType(source, R.id.ll_smile_class_selector_container, "field 'llSelectorContainer'", LinearLayout.class);
    target.lvClassList = Utils.findRequiredViewAsType(source, R.id.lv_smile_class_selector, "field 'lvClassList'", ListView.class);
  }

  @Override
  public void unbind() {
    SmileInitialActivity target = this.target;
    // A second unbind reaches here with target already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call is detected by the check above.
    this.target = null;

    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.llSelector = null;
    target.tvSmileSelector = null;
    target.tvTitle = null;
    target.tvFeedback = null;
    target.ivSmileImagePreview = null;
    target.tvDate = null;
    target.ivOpenGallery = null;
    target.ivNewPhoto = null;
    target.rlFade = null;
    target.llSelectorContainer = null;
    target.lvClassList = null;
  }
}
