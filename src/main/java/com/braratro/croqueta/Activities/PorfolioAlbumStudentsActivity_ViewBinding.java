/*
 * Binds the five views of PorfolioAlbumStudentsActivity's layout into its fields, and releases
 * them in unbind(). Each id is looked up under a root view, the window's decor view by default,
 * and cast to the field's type. A missing or mistyped id makes the bind fail at once. unbind()
 * nulls the target and every field, and a second call throws.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

public class PorfolioAlbumStudentsActivity_ViewBinding implements Unbinder {
  private PorfolioAlbumStudentsActivity target;

  public PorfolioAlbumStudentsActivity_ViewBinding(PorfolioAlbumStudentsActivity target) {
    // Requires the activity's layout to be inflated already, since all lookups search the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public PorfolioAlbumStudentsActivity_ViewBinding(PorfolioAlbumStudentsActivity target,
      View source) {
    this.target = target;

    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_porfolio_album_students, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_porfolio_album_students, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_title_album_students, "field 'tvTitle'", TextView.class);
    target.ivNewSheet = Utils.findRequiredViewAsType(source, R.id.iv_add_porfolio_album_students, "field 'ivNewSheet'", ImageView.class);
    target.rvStudents = Utils.findRequiredViewAsType(source, R.id.rv_porfolio_album_students, "field 'rvStudents'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PorfolioAlbumStudentsActivity target = this.target;
    // Since the target is cleared before the fields, a repeated unbind() always reaches this
    // exception instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivNewSheet = null;
    target.rvStudents = null;
  }
}
