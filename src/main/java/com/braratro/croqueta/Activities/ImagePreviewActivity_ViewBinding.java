/*
 * Connects ImagePreviewActivity's ivPrevImage field to its view and later releases it:
 * ButterKnife.bind creates this binder, which looks the view up in the activity's window, and
 * unbind clears the field again.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class ImagePreviewActivity_ViewBinding implements Unbinder {
  private ImagePreviewActivity target;

  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
    this.target = target;

    target.ivPrevImage = Utils.findRequiredViewAsType(source, R.id.iv_prev_image, "field 'ivPrevImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImagePreviewActivity target = this.target;
    // A second unbind fails here, because the target is cleared before the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPrevImage = null;
  }
}
