/*
 * Binds ScanActivity's three image views to their layout ids and clears them again on unbind. The
 * one-argument constructor searches the window's decor view. Each lookup throws if its id is
 * missing or the view is not an ImageView, and a second unbind throws because the target is
 * already null.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_scan, "field 'ivBackground'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_scan, "field 'ivBack'", ImageView.class);
    target.ivScan = Utils.findRequiredViewAsType(source, R.id.iv_scan_photo, "field 'ivScan'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackground = null;
    target.ivBack = null;
    target.ivScan = null;
  }
}
