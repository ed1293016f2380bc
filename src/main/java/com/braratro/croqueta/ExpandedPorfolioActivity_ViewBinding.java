/*
 * Connects ExpandedPorfolioActivity's @BindView fields to their views and later clears them. The
 * constructor looks up each id under a source view, checks its type and writes it into the
 * activity's non-private field, so field names and types here must match the activity. unbind()
 * nulls those fields and can succeed only once.
 */
package com.braratro.croqueta;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.AutofitRecyclerView;

public class ExpandedPorfolioActivity_ViewBinding implements Unbinder {
  private ExpandedPorfolioActivity target;

  public ExpandedPorfolioActivity_ViewBinding(ExpandedPorfolioActivity target) {
    // With no source given, the window's decor view is searched, which holds the layout from
    // setContentView, so that call must happen first.
    this(target, target.getWindow().getDecorView());
  }

  public ExpandedPorfolioActivity_ViewBinding(ExpandedPorfolioActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name appears in that error message.
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_expanded_porfolio, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_expanded_porfolio, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_expanded_title, "field 'tvTitle'", TextView.class);
    target.ivAddPorfolio = Utils.findRequiredViewAsType(source, R.id.iv_add_porfolio, "field 'ivAddPorfolio'", ImageView.class);
    target.rvPorfolioExpanded = Utils.findRequiredViewAsType(source, R.id.rv_porfolio_expanded, "field 'rvPorfolioExpanded'", AutofitRecyclerView.class);
  }

  @Override
  public void unbind() {
    ExpandedPorfolioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind() fails the null check above and
    // throws.
    this.target = null;

    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivAddPorfolio = null;
    target.rvPorfolioExpanded = null;
  }
}
