/*
 * Shows one selected portfolio sheet: the student's name, a preview of the scanned image with its
 * pencil and marker layers, and a toggled menu for sharing or deleting it. Every file path and id
 * comes from Application.getInstance().selectedSheet, so that shared sheet must be set before this
 * activity starts; a null sheet makes initViews throw. onCreate inflates the layout, binds the
 * views through ButterKnife, reads the name extra and creates the controller, and only then calls
 * initViews, which wires the click handlers and loads the images. Displaying and deleting the
 * sheet are handed to PorfolioController, and every back path goes through onBackPressed.
 */
package com.braratro.croqueta.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.File;

public class PorfolioDetailActivity extends BaseActivity {

    @BindView(R.id.iv_background_back_from_porfolio_detail)
    ImageView ivBackgroundBack;
    @BindView(R.id.iv_back_from_porfolio_detail)
    ImageView ivBack;
    @BindView(R.id.tv_porfolio_student_detail_name)
    TextView tvName;
    @BindView(R.id.iv_porfolio_detail_edit)
    ImageView ivEdit;
    @BindView(R.id.iv_porfolio_detail_project)
    ImageView ivDisplay;
    @BindView(R.id.iv_porfolio_detail_more)
    ImageView ivMore;
    @BindView(R.id.ll_more_porfolio_detail)
    LinearLayout llMoreContainer;
    @BindView(R.id.ll_share_porfolio)
    LinearLayout llShare;
    @BindView(R.id.ll_delete_porfolio)
    LinearLayout llDelete;
    @BindView(R.id.iv_sheet_preview)
    ImageView ivSheet;
    @BindView(R.id.iv_pencil_preview)
    ImageView ivPencil;
    @BindView(R.id.iv_marker_preview)
    ImageView ivMarker;


    private PorfolioController porfolioController;
    /**
     * Overwritten in onCreate with the "studentName" extra, which is null when the intent lacks
     * it; the empty default only holds until then.
     */
    String studentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porfolio_detail);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio), this);
        // Must follow setContentView, since the bound views are looked up in the inflated layout,
        // and must precede initViews, which dereferences them.
        ButterKnife.bind(this);
        studentName = getIntent().getStringExtra("studentName");


        // Created before initViews because the display and delete handlers call into it.
        porfolioController = new PorfolioController(this);
        initViews();

    }

    /**
     * Back opens PorfolioActivity2 anew, over the one below if there is one, and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PorfolioActivity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    private void initViews() {


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivBackgroundBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the share/delete menu: GONE becomes VISIBLE, and any other state,
                // VISIBLE or INVISIBLE, becomes GONE.
                if (llMoreContainer.getVisibility() == View.GONE) {
                    llMoreContainer.setVisibility(View.VISIBLE);
                } else {
                    llMoreContainer.setVisibility(View.GONE);
                }

            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PorfolioDetailActivity.this, PorfolioDetailEditActivity.class);
                startActivity(intent);
            }
        });

        // The selected sheet is read at click time, not captured in onCreate, so the guid passed
        // is whatever the shared selection holds when tapped.
        ivDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                porfolioController.displaySheet(Application.getInstance().selectedSheet.getImageGuid());
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same file the preview loads below, built as storage root + Pictures/Porfolios/ +
                // image guid + .jpg, so a sheet with image guid abc shares
                // Pictures/Porfolios/abc.jpg.
                String file = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + Application.getInstance().selectedSheet.getImageGuid() + ".jpg";
                Resources.shareImage(PorfolioDetailActivity.this, file);
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button deletes, and the negative
                // button's empty handler just lets the dialog close.
                new AlertDialog.Builder(PorfolioDetailActivity.this)
                        .setMessage(PorfolioDetailActivity.this.getResources().getString(R.string.confirm_delete_scanned_image))
                        .setPositiveButton(PorfolioDetailActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletion is keyed by the sheet's own guid, not the image guid
                                // used for the file paths.
                                AppLogger.info("delete sheet " + Application.getInstance().selectedSheet.getGuid());
                                porfolioController.deleteSheet(Application.getInstance().selectedSheet.getGuid());
                            }
                        })
                        .setNegativeButton(PorfolioDetailActivity.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();

            }
        });

        tvName.setTypeface(Configuration.typeDog);
        tvName.setText(studentName);

        // Glide loads the scanned JPEG asynchronously into the sheet preview, while the two layers
        // below are set directly from the bitmaps that Tools returns.
        Glide.with(this)
                .load(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + Application.getInstance().selectedSheet.getImageGuid() + ".jpg"))
                .into(ivSheet);

        // The pencil and marker layers are PNG files in the same folder, named by the sheet's
        // drawing guid and marker guid respectively.
        Bitmap pencilBitmap = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + Application.getInstance().selectedSheet.getDrawingGuid() + ".png");
        ivPencil.setImageBitmap(pencilBitmap);
        Bitmap markerBitmap = Tools.getBitmapFromPath(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Porfolios/" + Application.getInstance().selectedSheet.getMarkerGuid() + ".png");
        ivMarker.setImageBitmap(markerBitmap);

        // Raises the menu to the top of its parent's child order so that, once made visible, it
        // draws over its sibling views.
        llMoreContainer.bringToFront();
    }
}
