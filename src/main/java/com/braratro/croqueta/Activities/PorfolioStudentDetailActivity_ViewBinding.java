/*
 * ButterKnife binding for PorfolioStudentDetailActivity: the constructor finds nine views by id
 * under a root and assigns them to the activity's package-private fields. They are the two back
 * icons, the avatar, the name and count labels, the camera icon and the three sheet lists. unbind
 * nulls those fields, once only.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class PorfolioStudentDetailActivity_ViewBinding implements Unbinder {
  private PorfolioStudentDetailActivity target;

  public PorfolioStudentDetailActivity_ViewBinding(PorfolioStudentDetailActivity target) {
    // Defaults the root to the window's decor view, which holds these views only after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PorfolioStudentDetailActivity_ViewBinding(PorfolioStudentDetailActivity target,
      View source) {
    this.target = target;

    // Required lookups: a missing id or a mismatched view class stops the binding here.
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_porfolio_student_detail, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_porfolio_student_detail, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_student_detail_name, "field 'tvTitle'", TextView.class);
    target.ivOpenCamera = Utils.findRequiredViewAsType(source, R.id.iv_student_add_porfolio, "field 'ivOpenCamera'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_student_detail_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvCapturesNumber = Utils.findRequiredViewAsType(source, R.id.tv_pictures_number, "field 'tvCapturesNumber'", TextView.class);
    target.rvThisWeek = Utils.findRequiredViewAsType(source, R.id.rv_this_week, "field 'rvThisWeek'", RecyclerView.class);
    target.rvLastWeek = Utils.findRequiredViewAsType(source, R.id.rv_last_week, "field 'rvLastWeek'", RecyclerView.class);
    target.rvThisMonth = Utils.findRequiredViewAsType(source, R.id.rv_this_month, "field 'rvThisMonth'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PorfolioStudentDetailActivity target = this.target;
    // target is nulled before the fields, so any later unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivOpenCamera = null;
    target.ivAvatar = null;
    target.tvCapturesNumber = null;
    target.rvThisWeek = null;
    target.rvLastWeek = null;
    target.rvThisMonth = null;
  }
}
