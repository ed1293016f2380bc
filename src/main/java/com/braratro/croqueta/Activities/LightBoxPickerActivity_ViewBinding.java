/*
 * Binds LoginActivity's counterpart here for LightBoxPickerActivity: its seven view fields are
 * looked up by id when constructed and nulled again on unbind.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.ExpandableHeightGridView;
import com.braratro.croqueta.R;

public class LightBoxPickerActivity_ViewBinding implements Unbinder {
  private LightBoxPickerActivity target;

  /**
   * Looks views up in the window's decor view, so the activity's content view must already be set
   * when this runs.
   */
  public LightBoxPickerActivity_ViewBinding(LightBoxPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LightBoxPickerActivity_ViewBinding(LightBoxPickerActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view is of
    // another type.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_lightbox_picker, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_lightbox_picker_title, "field 'tvTitle'", TextView.class);
    target.tvFilterAll = Utils.findRequiredViewAsType(source, R.id.tv_filter_composition_all, "field 'tvFilterAll'", TextView.class);
    target.tvFilterScenarios = Utils.findRequiredViewAsType(source, R.id.tv_filter_composition_scenarios, "field 'tvFilterScenarios'", TextView.class);
    target.tvFilterCharacters = Utils.findRequiredViewAsType(source, R.id.tv_filter_composition_character, "field 'tvFilterCharacters'", TextView.class);
    target.tvFilterObjects = Utils.findRequiredViewAsType(source, R.id.tv_filter_composition_object, "field 'tvFilterObjects'", TextView.class);
    target.gvImages = Utils.findRequiredViewAsType(source, R.id.gv_composition_images, "field 'gvImages'", ExpandableHeightGridView.class);
  }

  @Override
  public void unbind() {
    LightBoxPickerActivity target = this.target;
    // unbind may run only once; a second call throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.ivBack = null;
    target.tvTitle = null;
    target.tvFilterAll = null;
    target.tvFilterScenarios = null;
    target.tvFilterCharacters = null;
    target.tvFilterObjects = null;
    target.gvImages = null;
  }
}
