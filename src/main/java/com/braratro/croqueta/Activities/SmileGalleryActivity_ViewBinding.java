/*
 * Binds five views of a SmileGalleryActivity, the two back images, the title, the class tabs and
 * the smiles list, to its fields by layout id. The one-argument constructor searches the activity
 * window's decor view; the other searches a given view. unbind clears its own target before
 * nulling each field, so calling it twice throws.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.braratro.croqueta.R;

public class SmileGalleryActivity_ViewBinding implements Unbinder {
    private SmileGalleryActivity target;

    @UiThread
    public SmileGalleryActivity_ViewBinding(SmileGalleryActivity target) {
        // The decor view holds the whole content layout, so all five ids can be found from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmileGalleryActivity_ViewBinding(SmileGalleryActivity target, View source) {
        this.target = target;

        target.ivBackgroundBack = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_smile_gallery, "field 'ivBackgroundBack'", ImageView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_smile_gallery, "field 'ivBack'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_smile_title, "field 'tvTitle'", TextView.class);
        // The tab strip must be a material TabLayout, or this lookup fails when binding.
        target.tabClasses = Utils.findRequiredViewAsType(source, R.id.tab_class_gallery, "field 'tabClasses'", TabLayout.class);
        target.rvSmiles = Utils.findRequiredViewAsType(source, R.id.rv_smiles, "field 'rvSmiles'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SmileGalleryActivity target = this.target;
        // A null target means the fields were already cleared by an earlier unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackgroundBack = null;
        target.ivBack = null;
        target.tvTitle = null;
        target.tabClasses = null;
        target.rvSmiles = null;
    }
}
