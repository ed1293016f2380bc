/*
 * Shows an image from a file path: onCreate inflates the layout, binds ivPrevImage, then decodes
 * the file named by the "path" extra into that view.
 */
package com.braratro.croqueta.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.R;

public class ImagePreviewActivity extends BaseActivity {

    @BindView(R.id.iv_prev_image)
    ImageView ivPrevImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Must come after setContentView, so the lookup finds the inflated layout, and before
        // setImage, which uses ivPrevImage.
        ButterKnife.bind(this);
        setImage(getIntent().getStringExtra("path"));
    }

    private void setImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ivPrevImage.setImageBitmap(bitmap);
    }
}
