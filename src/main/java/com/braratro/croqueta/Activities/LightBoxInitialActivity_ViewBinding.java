/*
 * Binds LightBoxInitialActivity's annotated view fields to views in its window and releases them
 * on unbind. The one-argument constructor searches the decor view, and each lookup both finds the
 * id and checks the view's class; unbind clears the activity reference first, then nulls each
 * field, and a repeat call throws.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class LightBoxInitialActivity_ViewBinding implements Unbinder {
  private LightBoxInitialActivity target;

  public LightBoxInitialActivity_ViewBinding(LightBoxInitialActivity target) {
    // getWindow() needs an activity that already has a window; the decor view is the root above
    // the inflated content.
    this(target, target.getWindow().getDecorView());
  }

  public LightBoxInitialActivity_ViewBinding(LightBoxInitialActivity target, View source) {
    this.target = target;

    // These ids mirror the @BindView annotations on the activity's fields, so changing one means
    // editing both; a missing id or wrong class throws, with the message naming the field, such as
    // 'field 'ivBackgroundBack''.
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_lightbox, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_secret_lightbox, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_lightbox_title, "field 'tvTitle'", TextView.class);
    target.ivNewComposition = Utils.findRequiredViewAsType(source, R.id.iv_new_composition, "field 'ivNewComposition'", ImageView.class);
    target.tvMyCompositions = Utils.findRequiredViewAsType(source, R.id.tv_my_compositions, "field 'tvMyCompositions'", TextView.class);
    // Bound as a plain RecyclerView; the activity sets its layout manager and adapter later.
    target.rvCompositions = Utils.findRequiredViewAsType(source, R.id.rv_compositions, "field 'rvCompositions'", RecyclerView.class);
    // Here and for llMore the field name differs from the id, so search the layout by id, not by
    // field name.
    target.llRenameContainer = Utils.findRequiredViewAsType(source, R.id.ll_edit_composition_container, "field 'llRenameContainer'", LinearLayout.class);
    target.tvRenameComposition = Utils.findRequiredViewAsType(source, R.id.tv_rename_composition_text, "field 'tvRenameComposition'", TextView.class);
    target.etRenameComposition = Utils.findRequiredViewAsType(source, R.id.et_composition_rename, "field 'etRenameComposition'", EditText.class);
    target.tvCancelRename = Utils.findRequiredViewAsType(source, R.id.tv_cancel_edit_composition, "field 'tvCancelRename'", TextView.class);
    target.tvApplyRename = Utils.findRequiredViewAsType(source, R.id.tv_apply_edit_composition, "field 'tvApplyRename'", TextView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_composition_more_container, "field 'llMore'", LinearLayout.class);
    target.llRename = Utils.findRequiredViewAsType(source, R.id.ll_rename_composition, "field 'llRename'", LinearLayout.class);
    target.llDuplicate = Utils.findRequiredViewAsType(source, R.id.ll_duplicate_composition, "field 'llDuplicate'", LinearLayout.class);
    target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share_composition, "field 'llShare'", LinearLayout.class);
    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete_composition, "field 'llDelete'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LightBoxInitialActivity target = this.target;
    // Fails on a second call, since this.target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's click handlers would meet null fields, so unbind must come after
    // the last use of these views.
    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivNewComposition = null;
    target.tvMyCompositions = null;
    target.rvCompositions = null;
    target.llRenameContainer = null;
    target.tvRenameComposition = null;
    target.etRenameComposition = null;
    target.tvCancelRename = null;
    target.tvApplyRename = null;
    target.llMore = null;
    target.llRename = null;
    target.llDuplicate = null;
    target.llShare = null;
    target.llDelete = null;
  }
}
