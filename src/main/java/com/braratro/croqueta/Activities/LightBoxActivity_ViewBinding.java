/*
 * Fills the view fields of LightBoxActivity from its window and clears them on unbind. The
 * constructor looks each id up in the source view and casts it to the field's class, so
 * ButterKnife.bind on the activity must run after its layout is set. unbind forgets the activity
 * first and then sets every bound field to null, so the activity must not touch these fields after
 * unbinding.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class LightBoxActivity_ViewBinding implements Unbinder {
  private LightBoxActivity target;

  public LightBoxActivity_ViewBinding(LightBoxActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's whole window
    // can be found; the activity needs a window when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LightBoxActivity_ViewBinding(LightBoxActivity target, View source) {
    this.target = target;

    // Every lookup here is required: a missing id, or a view of another class, stops construction
    // with an exception whose text includes the quoted field name, such as "field
    // 'rlTopContainer'".
    target.rlTopContainer = Utils.findRequiredViewAsType(source, R.id.rl_top_composition_container, "field 'rlTopContainer'", RelativeLayout.class);
    // This id differs from the back button id in LightBoxInitialActivity, while tv_lightbox_title
    // below is used by both; each binder searches only its own activity's window, so shared ids do
    // not clash.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_secret_lightbox_creator, "field 'ivBack'", ImageView.class);
    target.ivBackBackground = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_lightbox_creator, "field 'ivBackBackground'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_lightbox_title, "field 'tvTitle'", TextView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_composition, "field 'tvSave'", TextView.class);
    target.ivFeedback = Utils.findRequiredViewAsType(source, R.id.iv_arrow_lightbox_feedback, "field 'ivFeedback'", ImageView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tv_lightbox_feedback, "field 'tvFeedback'", TextView.class);
    target.llBalanceContainer = Utils.findRequiredViewAsType(source, R.id.ll_composition_balance_container, "field 'llBalanceContainer'", LinearLayout.class);
    target.tvBrightness = Utils.findRequiredViewAsType(source, R.id.tv_composition_brightness, "field 'tvBrightness'", TextView.class);
    target.sbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'sbBrightness'", SeekBar.class);
    target.tvContrast = Utils.findRequiredViewAsType(source, R.id.tv_contrast, "field 'tvContrast'", TextView.class);
    target.sbContrast = Utils.findRequiredViewAsType(source, R.id.sb_contrast, "field 'sbContrast'", SeekBar.class);
    // Field and id names differ: rlContainer is found under canvas_lighbox, so a layout edit must
    // keep that exact id.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.canvas_lighbox, "field 'rlContainer'", RelativeLayout.class);
    // Uses findRequiredView with no class, so the view may be of any View type; only its presence
    // is checked.
    target.separator = Utils.findRequiredView(source, R.id.view_separator_container, "field 'separator'");
    target.llToolsContainer = Utils.findRequiredViewAsType(source, R.id.ll_lightbox_tools_container, "field 'llToolsContainer'", LinearLayout.class);
    target.ivOpenPicker = Utils.findRequiredViewAsType(source, R.id.iv_open_image_picker, "field 'ivOpenPicker'", ImageView.class);
    target.ivHistoryBack = Utils.findRequiredViewAsType(source, R.id.iv_rollback_composition, "field 'ivHistoryBack'", ImageView.class);
    target.ivBalance = Utils.findRequiredViewAsType(source, R.id.iv_balance_composition, "field 'ivBalance'", ImageView.class);
    target.ivTrash = Utils.findRequiredViewAsType(source, R.id.iv_trash_composition, "field 'ivTrash'", ImageView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock_composition, "field 'ivLock'", ImageView.class);
    target.ivUnlock = Utils.findRequiredViewAsType(source, R.id.iv_unlock_composition, "field 'ivUnlock'", ImageView.class);
    target.llSaveContainer = Utils.findRequiredViewAsType(source, R.id.ll_save_composition_container, "field 'llSaveContainer'", LinearLayout.class);
    target.tvSaveText = Utils.findRequiredViewAsType(source, R.id.tv_save_composition_text, "field 'tvSaveText'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_composition_name, "field 'etName'", EditText.class);
    target.tvCancelSave = Utils.findRequiredViewAsType(source, R.id.tv_cancel_save_composition, "field 'tvCancelSave'", TextView.class);
    target.tvApplySave = Utils.findRequiredViewAsType(source, R.id.tv_apply_save_composition, "field 'tvApplySave'", TextView.class);
  }

  @Override
  public void unbind() {
    LightBoxActivity target = this.target;
    // Checked before anything is cleared, so a second unbind fails instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means this binder no longer holds the activity, and marks it as
    // unbound for the check above.
    this.target = null;

    // Nulling the fields releases the views from the activity; any activity code that runs after
    // unbind sees null here.
    target.rlTopContainer = null;
    target.ivBack = null;
    target.ivBackBackground = null;
    target.tvTitle = null;
    target.tvSave = null;
    target.ivFeedback = null;
    target.tvFeedback = null;
    target.llBalanceContainer = null;
    target.tvBrightness = null;
    target.sbBrightness = null;
    target.tvContrast = null;
    target.sbContrast = null;
    target.rlContainer = null;
    target.separator = null;
    target.llToolsContainer = null;
    target.ivOpenPicker = null;
    target.ivHistoryBack = null;
    target.ivBalance = null;
    target.ivTrash = null;
    target.ivLock = null;
    target.ivUnlock = null;
    target.llSaveContainer = null;
    target.tvSaveText = null;
    target.etName = null;
    target.tvCancelSave = null;
    target.tvApplySave = null;
  }
}
