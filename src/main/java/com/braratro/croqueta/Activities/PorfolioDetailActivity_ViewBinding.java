/*
 * ButterKnife binding for PorfolioDetailActivity: the constructor finds each of the twelve
 * annotated views by id under a root view and stores it in the activity's field, and unbind sets
 * those fields back to null. The fields are package-private in the activity so that this class, in
 * the same package, can assign them.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class PorfolioDetailActivity_ViewBinding implements Unbinder {
  private PorfolioDetailActivity target;

  public PorfolioDetailActivity_ViewBinding(PorfolioDetailActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PorfolioDetailActivity_ViewBinding(PorfolioDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes the binding fail here
    // rather than leave the field null.
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_porfolio_detail, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_porfolio_detail, "field 'ivBack'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_student_detail_name, "field 'tvName'", TextView.class);
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_detail_edit, "field 'ivEdit'", ImageView.class);
    target.ivDisplay = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_detail_project, "field 'ivDisplay'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_detail_more, "field 'ivMore'", ImageView.class);
    target.llMoreContainer = Utils.findRequiredViewAsType(source, R.id.ll_more_porfolio_detail, "field 'llMoreContainer'", LinearLayout.class);
    target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share_porfolio, "field 'llShare'", LinearLayout.class);
    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete_porfolio, "field 'llDelete'", LinearLayout.class);
    target.ivSheet = Utils.findRequiredViewAsType(source, R.id.iv_sheet_preview, "field 'ivSheet'", ImageView.class);
    target.ivPencil = Utils.findRequiredViewAsType(source, R.id.iv_pencil_preview, "field 'ivPencil'", ImageView.class);
    target.ivMarker = Utils.findRequiredViewAsType(source, R.id.iv_marker_preview, "field 'ivMarker'", ImageView.class);
  }

  @Override
  public void unbind() {
    PorfolioDetailActivity target = this.target;
    // Unbinding twice is rejected; target is cleared first so a second call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvName = null;
    target.ivEdit = null;
    target.ivDisplay = null;
    target.ivMore = null;
    target.llMoreContainer = null;
    target.llShare = null;
    target.llDelete = null;
    target.ivSheet = null;
    target.ivPencil = null;
    target.ivMarker = null;
  }
}
