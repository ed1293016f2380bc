/*
 * Binds the views of PorfolioActivity2's layout into that activity's fields, and later releases
 * them. The two-argument constructor looks up each view by resource id under a root view and casts
 * it to the field's type. Utils.findRequiredViewAsType fails at once if an id is absent or has the
 * wrong type, and the quoted field name is used in that error. The one-argument constructor uses
 * the activity's window decor view as the root. unbind() sets every field back to null, and the
 * binding can be cleared only once.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.R;

/**
 * Returned as an Unbinder, so the activity can release its views without knowing which fields this
 * class fills.
 */
public class PorfolioActivity2_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled. It stays non-null until unbind() runs, and
   * unbind() uses that to detect a second call.
   */
  private PorfolioActivity2 target;

  /**
   * Searches the whole window, so setContentView must already have inflated the layout, or the
   * first lookup fails.
   */
  public PorfolioActivity2_ViewBinding(PorfolioActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup below is required, so the layout must contain all these ids with matching types.
   * A field added to the activity needs a lookup here and a matching null assignment in unbind().
   */
  public PorfolioActivity2_ViewBinding(PorfolioActivity2 target, View source) {
    this.target = target;

    // The string argument appears only in the error for a missing or mistyped view. If it names
    // the wrong field, a failing bind is reported against that wrong field.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_porfolio, "field 'ivBack'", ImageView.class);
    target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_porfolio, "field 'ivBackgroundBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_title, "field 'tvTitle'", TextView.class);
    target.ivAddPorfolio = Utils.findRequiredViewAsType(source, R.id.iv_add_porfolio, "field 'ivAddPorfolio'", ImageView.class);
    target.llImagesContainer = Utils.findRequiredViewAsType(source, R.id.ll_images_porfolio_container, "field 'llImagesContainer'", LinearLayout.class);
    target.tvImages = Utils.findRequiredViewAsType(source, R.id.tv_images_porfolio, "field 'tvImages'", TextView.class);
    target.llAlbumContainer = Utils.findRequiredViewAsType(source, R.id.ll_album_porfolio_container, "field 'llAlbumContainer'", LinearLayout.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album_porfolio, "field 'tvAlbum'", TextView.class);
    target.llStudentsContainer = Utils.findRequiredViewAsType(source, R.id.ll_students_porfolio_container, "field 'llStudentsContainer'", LinearLayout.class);
    target.tvStudent = Utils.findRequiredViewAsType(source, R.id.tv_students_porfolio, "field 'tvStudent'", TextView.class);
    target.llClassSelector = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_class_selector, "field 'llClassSelector'", LinearLayout.class);
    target.tvClassname = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_class_selector, "field 'tvClassname'", TextView.class);
    target.rlFade = Utils.findRequiredViewAsType(source, R.id.rl_porfolio_fade, "field 'rlFade'", RelativeLayout.class);
    target.llClassSelectorContainer = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_class_selector_container, "field 'llClassSelectorContainer'", LinearLayout.class);
    target.tvSelectClass = Utils.findRequiredViewAsType(source, R.id.tv_container_select_class_porfolio, "field 'tvSelectClass'", TextView.class);
    target.lvClasses = Utils.findRequiredViewAsType(source, R.id.lv_porfolio_class_selector, "field 'lvClasses'", ListView.class);
    // The next group covers one scrolling section with four headed blocks. Each block has a title,
    // a count label, a RecyclerView and a "see all" label, and all four are bound in that same
    // order.
    target.svImages = Utils.findRequiredViewAsType(source, R.id.sv_images, "field 'svImages'", ScrollView.class);
    target.tvThisWeek = Utils.findRequiredViewAsType(source, R.id.tv_this_week, "field 'tvThisWeek'", TextView.class);
    target.tvCountThisWeek = Utils.findRequiredViewAsType(source, R.id.tv_count_this_week, "field 'tvCountThisWeek'", TextView.class);
    target.rvThisWeek = Utils.findRequiredViewAsType(source, R.id.rv_this_week, "field 'rvThisWeek'", RecyclerView.class);
    target.tvThisWeekSeeAll = Utils.findRequiredViewAsType(source, R.id.tv_this_week_see_all, "field 'tvThisWeekSeeAll'", TextView.class);
    target.tvLastWeek = Utils.findRequiredViewAsType(source, R.id.tv_last_week, "field 'tvLastWeek'", TextView.class);
    target.tvCountLastWeek = Utils.findRequiredViewAsType(source, R.id.tv_count_last_week, "field 'tvCountLastWeek'", TextView.class);
    target.rvLastWeek = Utils.findRequiredViewAsType(source, R.id.rv_last_week, "field 'rvLastWeek'", RecyclerView.class);
    target.tvLastWeekSeeAll = Utils.findRequiredViewAsType(source, R.id.tv_last_week_see_all, "field 'tvLastWeekSeeAll'", TextView.class);
    target.tvThisMonth = Utils.findRequiredViewAsType(source, R.id.tv_this_month, "field 'tvThisMonth'", TextView.class);
    target.tvCountThisMonth = Utils.findRequiredViewAsType(source, R.id.tv_count_this_month, "field 'tvCountThisMonth'", TextView.class);
    target.rvThisMonth = Utils.findRequiredViewAsType(source, R.id.rv_this_month, "field 'rvThisMonth'", RecyclerView.class);
    target.tvThisMonthSeeAll = Utils.findRequiredViewAsType(source, R.id.tv_this_month_see_all, "field 'tvThisMonthSeeAll'", TextView.class);
    target.tvPrevThisMonth = Utils.findRequiredViewAsType(source, R.id.tv_prev_this_month, "field 'tvPrevThisMonth'", TextView.class);
    target.tvCountPrevMonth = Utils.findRequiredViewAsType(source, R.id.tv_count_prev_month, "field 'tvCountPrevMonth'", TextView.class);
    target.rvPrevThisMonth = Utils.findRequiredViewAsType(source, R.id.rv_prev_this_month, "field 'rvPrevThisMonth'", RecyclerView.class);
    target.tvPrevThisMonthSeeAll = Utils.findRequiredViewAsType(source, R.id.tv_prev_this_month_see_all, "field 'tvPrevThisMonthSeeAll'", TextView.class);
    // The last two pairs bind the scroll view and the list container for the albums section, then
    // for the students section.
    target.svAlbums = Utils.findRequiredViewAsType(source, R.id.sv_albums, "field 'svAlbums'", ScrollView.class);
    target.llAlbumsList = Utils.findRequiredViewAsType(source, R.id.ll_albums_list_ontainer, "field 'llAlbumsList'", LinearLayout.class);
    target.svStudents = Utils.findRequiredViewAsType(source, R.id.sv_students, "field 'svStudents'", ScrollView.class);
    target.llStudentsList = Utils.findRequiredViewAsType(source, R.id.ll_students_list_ontainer, "field 'llStudentsList'", LinearLayout.class);
  }

  /**
   * Must be called at most once. The target is cleared before the fields, so a second call hits
   * the guard even if the first one stopped partway.
   */
  @Override
  public void unbind() {
    PorfolioActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first also lets the activity be collected even if this binding object
    // is kept.
    this.target = null;

    // Nulling each field stops the activity from holding its view tree after unbinding. Any later
    // use of these fields will throw NullPointerException.
    target.ivBack = null;
    target.ivBackgroundBack = null;
    target.tvTitle = null;
    target.ivAddPorfolio = null;
    target.llImagesContainer = null;
    target.tvImages = null;
    target.llAlbumContainer = null;
    target.tvAlbum = null;
    target.llStudentsContainer = null;
    target.tvStudent = null;
    target.llClassSelector = null;
    target.tvClassname = null;
    target.rlFade = null;
    target.llClassSelectorContainer = null;
    target.tvSelectClass = null;
    target.lvClasses = null;
    target.svImages = null;
    target.tvThisWeek = null;
    target.tvCountThisWeek = null;
    target.rvThisWeek = null;
    target.tvThisWeekSeeAll = null;
    target.tvLastWeek = null;
    target.tvCountLastWeek = null;
    target.rvLastWeek = null;
    target.tvLastWeekSeeAll = null;
    target.tvThisMonth = null;
    target.tvCountThisMonth = null;
    target.rvThisMonth = null;
    target.tvThisMonthSeeAll = null;
    target.tvPrevThisMonth = null;
    target.tvCountPrevMonth = null;
    target.rvPrevThisMonth = null;
    target.tvPrevThisMonthSeeAll = null;
    target.svAlbums = null;
    target.llAlbumsList = null;
    target.svStudents = null;
    target.llStudentsList = null;
  }
}
