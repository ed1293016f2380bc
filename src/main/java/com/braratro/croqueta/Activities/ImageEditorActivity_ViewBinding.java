/*
 * Binds the four views of ImageEditorActivity by id into its fields and clears them again on
 * unbind.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class ImageEditorActivity_ViewBinding implements Unbinder {
  private ImageEditorActivity target;

  /**
   * Looks the views up in the window's decor view, so setContentView must already have run.
   */
  public ImageEditorActivity_ViewBinding(ImageEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing or the view has the wrong type, naming the field in
   * the message.
   */
  public ImageEditorActivity_ViewBinding(ImageEditorActivity target, View source) {
    this.target = target;

    target.canvas = Utils.findRequiredViewAsType(source, R.id.rl_canvas_editor, "field 'canvas'", RelativeLayout.class);
    target.flLens = Utils.findRequiredViewAsType(source, R.id.fl_lens, "field 'flLens'", FrameLayout.class);
    target.ivConfirmSelection = Utils.findRequiredViewAsType(source, R.id.iv_confirm_image_selection, "field 'ivConfirmSelection'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete_porfolio_edited, "field 'ivDelete'", ImageView.class);
  }

  /**
   * Nulls the fields so the activity no longer references its views; a second call throws because
   * target is already cleared.
   */
  @Override
  public void unbind() {
    ImageEditorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.canvas = null;
    target.flLens = null;
    target.ivConfirmSelection = null;
    target.ivDelete = null;
  }
}
