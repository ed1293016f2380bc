/*
 * Binds six views of a SmileCameraActivity to its fields by looking up each layout id in a source
 * view, and clears those fields again on unbind. The one-argument constructor uses the activity
 * window's decor view as the source, so the whole content tree is searched. Both constructors are
 * marked for the UI thread. unbind works once per binding: it drops its hold on the target before
 * nulling the fields, so a second call finds no target and throws.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.GraphicOverlay;
import com.braratro.croqueta.CustomViews.RecognitionCameraPreview;
import com.braratro.croqueta.R;

public class SmileCameraActivity_ViewBinding implements Unbinder {
    private SmileCameraActivity target;

    @UiThread
    public SmileCameraActivity_ViewBinding(SmileCameraActivity target) {
        // The decor view is the root of the window, so any id set by setContentView is reachable
        // from it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmileCameraActivity_ViewBinding(SmileCameraActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception that quotes the given field text when the
        // id is absent from the source tree or the view is not of the given class, so a layout
        // change surfaces here at bind time.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background_back_from_smile_preview, "field 'ivBackground'", ImageView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_from_smile_preview, "field 'ivBack'", ImageView.class);
        target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_smile_preview, "field 'cameraPreview'", RecognitionCameraPreview.class);
        target.mGraphicOverlay = Utils.findRequiredViewAsType(source, R.id.faceoverlay, "field 'mGraphicOverlay'", GraphicOverlay.class);
        target.tvSmileCount = Utils.findRequiredViewAsType(source, R.id.tv_smile_count, "field 'tvSmileCount'", TextView.class);
        target.ivMakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_capture_smile_photo, "field 'ivMakePhoto'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SmileCameraActivity target = this.target;
        // Throwing rather than returning makes a double unbind visible instead of silently
        // repeating the clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackground = null;
        target.ivBack = null;
        target.cameraPreview = null;
        target.mGraphicOverlay = null;
        target.tvSmileCount = null;
        target.ivMakePhoto = null;
    }
}
