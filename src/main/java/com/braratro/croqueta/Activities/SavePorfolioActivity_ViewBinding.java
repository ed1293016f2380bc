/*
 * Binds SavePorfolioActivity's view fields to the views in its layout and clears them again. The
 * one-argument constructor searches the activity window's decor view. The two-argument constructor
 * does the lookups, and each one throws through Utils.findRequiredViewAsType if its id is missing
 * or the view has another class. unbind drops every reference and may run only once per binding.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.R;

public class SavePorfolioActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set by the constructor and nulled by unbind, which uses null to
   * detect a second call.
   */
  private SavePorfolioActivity target;

  /**
   * The decor view holds the whole content, so every id below can be found there. setContentView
   * must already have run, or the required lookups throw.
   */
  public SavePorfolioActivity_ViewBinding(SavePorfolioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The description string names the field in the exception thrown when a view is missing or of
   * another class. A layout that drops or retypes one of these ids therefore fails here, not on
   * first use.
   */
  public SavePorfolioActivity_ViewBinding(SavePorfolioActivity target, View source) {
    this.target = target;

    target.rlPorfolio = Utils.findRequiredViewAsType(source, R.id.rl_save_porfolio_toolbar, "field 'rlPorfolio'", RelativeLayout.class);
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_save_porfolio, "field 'ivBackgroundBack'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_save_porfolio, "field 'ivBack'", ImageView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tv_save_porfolio, "field 'tvSave'", TextView.class);
    target.ivPreview = Utils.findRequiredViewAsType(source, R.id.iv_porfolio_preview_to_save, "field 'ivPreview'", ImageView.class);
    target.llStudentContainer = Utils.findRequiredViewAsType(source, R.id.ll_save_porfolio_students_selector, "field 'llStudentContainer'", LinearLayout.class);
    target.tvSelectAlbum = Utils.findRequiredViewAsType(source, R.id.tv_select_album_to_save, "field 'tvSelectAlbum'", TextView.class);
    // Looked up as a RelativeLayout, so the view with this id must be a RelativeLayout or a
    // subclass of it.
    target.llOpenAlbumSelector = Utils.findRequiredViewAsType(source, R.id.rl_open_album_selector, "field 'llOpenAlbumSelector'", RelativeLayout.class);
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tvAlbumName'", TextView.class);
    target.llAlbumSelector = Utils.findRequiredViewAsType(source, R.id.ll_album_selector_container, "field 'llAlbumSelector'", LinearLayout.class);
    target.llOpenCreateNewAlbum = Utils.findRequiredViewAsType(source, R.id.ll_create_new_album, "field 'llOpenCreateNewAlbum'", LinearLayout.class);
    target.lvAlbums = Utils.findRequiredViewAsType(source, R.id.lv_porfolio_class_selector, "field 'lvAlbums'", ListView.class);
    target.llNewAlbum = Utils.findRequiredViewAsType(source, R.id.ll_new_album_container, "field 'llNewAlbum'", LinearLayout.class);
    target.tvCancelNewAlbum = Utils.findRequiredViewAsType(source, R.id.tv_cancel_new_album, "field 'tvCancelNewAlbum'", TextView.class);
    target.etAlbumName = Utils.findRequiredViewAsType(source, R.id.et_album_name, "field 'etAlbumName'", EditText.class);
    target.tvSaveNewAlbum = Utils.findRequiredViewAsType(source, R.id.tv_save_new_album, "field 'tvSaveNewAlbum'", TextView.class);
    target.ivUnknown = Utils.findRequiredViewAsType(source, R.id.iv_unknown_student, "field 'ivUnknown'", ImageView.class);
    target.btnOpenStudentPicker = Utils.findRequiredViewAsType(source, R.id.btn_open_student_picker, "field 'btnOpenStudentPicker'", Button.class);
    // Bound as the custom AutofitRecyclerView, so the layout must use that class for this id.
    target.rvStudents = Utils.findRequiredViewAsType(source, R.id.rv_selected_students, "field 'rvStudents'", AutofitRecyclerView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the activity's own fields are.
    SavePorfolioActivity target = this.target;
    // A second unbind throws, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity keeps no references to these views, and any later use of these
    // fields sees null.
    target.rlPorfolio = null;
    target.ivBackgroundBack = null;
    target.ivBack = null;
    target.tvSave = null;
    target.ivPreview = null;
    target.llStudentContainer = null;
    target.tvSelectAlbum = null;
    target.llOpenAlbumSelector = null;
    target.tvAlbumName = null;
    target.llAlbumSelector = null;
    target.llOpenCreateNewAlbum = null;
    target.lvAlbums = null;
    target.llNewAlbum = null;
    target.tvCancelNewAlbum = null;
    target.etAlbumName = null;
    target.tvSaveNewAlbum = null;
    target.ivUnknown = null;
    target.btnOpenStudentPicker = null;
    target.rvStudents = null;
  }
}
