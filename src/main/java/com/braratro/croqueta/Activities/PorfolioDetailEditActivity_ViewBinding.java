/*
 * ButterKnife binding for PorfolioDetailEditActivity: the constructor resolves eighteen views by
 * id under a root view and writes each into the activity's package-private field. They are a back
 * icon, pencil, marker and eraser icons, a delete icon, a color icon with a container and eight
 * color swatches, an apply label, a scan image and a canvas layout. unbind nulls the same fields
 * and may run only once.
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

public class PorfolioDetailEditActivity_ViewBinding implements Unbinder {
  private PorfolioDetailEditActivity target;

  public PorfolioDetailEditActivity_ViewBinding(PorfolioDetailEditActivity target) {
    // Searching the decor view means the layout has to be set before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public PorfolioDetailEditActivity_ViewBinding(PorfolioDetailEditActivity target, View source) {
    this.target = target;

    // Every lookup is required, so a layout lacking any of these ids, or holding a view of the
    // wrong class under one, fails at bind time.
    target.ivHistoryBack = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_back, "field 'ivHistoryBack'", ImageView.class);
    target.ivPencil = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_pencil, "field 'ivPencil'", ImageView.class);
    target.ivMarker = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_marker, "field 'ivMarker'", ImageView.class);
    target.ivEraser = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_erase, "field 'ivEraser'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete_porfolio, "field 'ivDelete'", ImageView.class);
    target.ivColor = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_color, "field 'ivColor'", ImageView.class);
    // The container is bound as a LinearLayout and the canvas below as a RelativeLayout; the
    // layout's views under these ids must be of these classes.
    target.llColorsContainer = Utils.findRequiredViewAsType(source, R.id.ll_colors_container, "field 'llColorsContainer'", LinearLayout.class);
    target.ivBlack = Utils.findRequiredViewAsType(source, R.id.iv_color_black, "field 'ivBlack'", ImageView.class);
    target.ivWhite = Utils.findRequiredViewAsType(source, R.id.iv_color_white, "field 'ivWhite'", ImageView.class);
    target.ivGreen = Utils.findRequiredViewAsType(source, R.id.iv_color_green, "field 'ivGreen'", ImageView.class);
    target.ivYellow = Utils.findRequiredViewAsType(source, R.id.iv_color_yellow, "field 'ivYellow'", ImageView.class);
    target.ivOrange = Utils.findRequiredViewAsType(source, R.id.iv_color_orange, "field 'ivOrange'", ImageView.class);
    target.ivRed = Utils.findRequiredViewAsType(source, R.id.iv_color_red, "field 'ivRed'", ImageView.class);
    target.ivPurple = Utils.findRequiredViewAsType(source, R.id.iv_color_purple, "field 'ivPurple'", ImageView.class);
    target.ivBlue = Utils.findRequiredViewAsType(source, R.id.iv_color_blue, "field 'ivBlue'", ImageView.class);
    target.tvApply = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_edit_apply, "field 'tvApply'", TextView.class);
    target.ivScanImage = Utils.findRequiredViewAsType(source, R.id.iv_scan_image, "field 'ivScanImage'", ImageView.class);
    target.rlCanvas = Utils.findRequiredViewAsType(source, R.id.rl_porfolio_canvas, "field 'rlCanvas'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PorfolioDetailEditActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The nulled fields mirror the constructor's assignments one for one, so a view bound there
    // needs a matching line here.
    target.ivHistoryBack = null;
    target.ivPencil = null;
    target.ivMarker = null;
    target.ivEraser = null;
    target.ivDelete = null;
    target.ivColor = null;
    target.llColorsContainer = null;
    target.ivBlack = null;
    target.ivWhite = null;
    target.ivGreen = null;
    target.ivYellow = null;
    target.ivOrange = null;
    target.ivRed = null;
    target.ivPurple = null;
    target.ivBlue = null;
    target.tvApply = null;
    target.ivScanImage = null;
    target.rlCanvas = null;
  }
}
