/*
 * Binds the views of PorfolioActivity's layout into its fields, and clears them again in unbind().
 * Lookups run in the constructor against a root view; with one argument, that root is the window
 * decor view. Each lookup is required and casts to the field's declared type, so a missing or
 * mismatched id fails the bind. unbind() may be called only once.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.R;

public class PorfolioActivity_ViewBinding implements Unbinder {
  private PorfolioActivity target;

  public PorfolioActivity_ViewBinding(PorfolioActivity target) {
    // The window's decor view is the root for every lookup, so the content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public PorfolioActivity_ViewBinding(PorfolioActivity target, View source) {
    this.target = target;

    // Fails at bind time, not later, if the id is missing or the view cannot be cast to the given
    // class.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_porfolio, "field 'ivBack'", ImageView.class);
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_porfolio, "field 'ivBackgroundBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_title, "field 'tvTitle'", TextView.class);
    target.ivAddPorfolio = Utils.findRequiredViewAsType(source, R.id.iv_add_porfolio, "field 'ivAddPorfolio'", ImageView.class);
    target.llStudentContainer = Utils.findRequiredViewAsType(source, R.id.ll_student_porfolio_container, "field 'llStudentContainer'", LinearLayout.class);
    target.tvStudent = Utils.findRequiredViewAsType(source, R.id.tv_student_porfolio, "field 'tvStudent'", TextView.class);
    target.llAlbumContainer = Utils.findRequiredViewAsType(source, R.id.ll_album_porfolio_container, "field 'llAlbumContainer'", LinearLayout.class);
    target.tvCaptures = Utils.findRequiredViewAsType(source, R.id.tv_captures_porfolio, "field 'tvCaptures'", TextView.class);
    target.llClassSelector = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_class_selector, "field 'llClassSelector'", LinearLayout.class);
    target.tvClassname = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_class_selector, "field 'tvClassname'", TextView.class);
    target.rlFade = Utils.findRequiredViewAsType(source, R.id.rl_porfolio_fade, "field 'rlFade'", RelativeLayout.class);
    target.llClassSelectorContainer = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_class_selector_container, "field 'llClassSelectorContainer'", LinearLayout.class);
    target.tvSelectClass = Utils.findRequiredViewAsType(source, R.id.tv_container_select_class_porfolio, "field 'tvSelectClass'", TextView.class);
    target.lvClasses = Utils.findRequiredViewAsType(source, R.id.lv_porfolio_class_selector, "field 'lvClasses'", ListView.class);
    // Here the cast target is the custom AutofitRecyclerView, so the layout must declare that
    // exact class, or a subclass of it, for this id. A plain RecyclerView would fail.
    target.rvStudents = Utils.findRequiredViewAsType(source, R.id.rv_porfolio_students, "field 'rvStudents'", AutofitRecyclerView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PorfolioActivity target = this.target;
    // Guards against a second unbind(). The target is nulled before any field, so repeated calls
    // always throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the view references so the activity no longer holds its view tree. Later access to
    // these fields will throw NullPointerException.
    target.ivBack = null;
    target.ivBackgroundBack = null;
    target.tvTitle = null;
    target.ivAddPorfolio = null;
    target.llStudentContainer = null;
    target.tvStudent = null;
    target.llAlbumContainer = null;
    target.tvCaptures = null;
    target.llClassSelector = null;
    target.tvClassname = null;
    target.rlFade = null;
    target.llClassSelectorContainer = null;
    target.tvSelectClass = null;
    target.lvClasses = null;
    target.rvStudents = null;
    target.rvAlbums = null;
  }
}
