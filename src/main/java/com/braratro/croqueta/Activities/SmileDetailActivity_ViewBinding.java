/*
 * Binds seven views of a SmileDetailActivity, the back and more icons, the zoomable picture and
 * the four action containers, to its fields by layout id. The one-argument constructor searches
 * the activity window's decor view; the two-argument one searches any given view. unbind clears
 * the stored target first and then nulls every bound field, so a second call throws instead of
 * repeating.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.braratro.croqueta.R;

public class SmileDetailActivity_ViewBinding implements Unbinder {
    private SmileDetailActivity target;

    @UiThread
    public SmileDetailActivity_ViewBinding(SmileDetailActivity target) {
        // Using the decor view lets every id from the activity's content layout be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmileDetailActivity_ViewBinding(SmileDetailActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_smile_detail, "field 'ivBack'", ImageView.class);
        // The picture view must be a PhotoView; a different class under this id makes the lookup
        // fail at bind time.
        target.image = Utils.findRequiredViewAsType(source, R.id.iv_smile_detail, "field 'image'", PhotoView.class);
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more_smile, "field 'ivMore'", ImageView.class);
        target.llMoreContainer = Utils.findRequiredViewAsType(source, R.id.ll_more_smile_detail, "field 'llMoreContainer'", LinearLayout.class);
        target.llDisplay = Utils.findRequiredViewAsType(source, R.id.ll_project_smile, "field 'llDisplay'", LinearLayout.class);
        target.llShare = Utils.findRequiredViewAsType(source, R.id.ll_share_smile, "field 'llShare'", LinearLayout.class);
        target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete_porfolio, "field 'llDelete'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SmileDetailActivity target = this.target;
        // A cleared target means unbind already ran; throwing reports the repeated call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.image = null;
        target.ivMore = null;
        target.llMoreContainer = null;
        target.llDisplay = null;
        target.llShare = null;
        target.llDelete = null;
    }
}
