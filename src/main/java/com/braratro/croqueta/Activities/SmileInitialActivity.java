/*
 * Shows the most recent smile photo for a chosen class and links to the camera, the gallery and
 * the main screen. onCreate inflates and binds the layout and registers this activity as the smile
 * listener. Each onResume reloads the class list into the Application singleton, selects the first
 * class, calls doSmiles, then wires the listeners and draws the preview. The selected class lives
 * in Application.getInstance().selectedClass, which both the list click handler and the preview
 * read. A smilesUpdated callback redraws the preview for whichever class is then selected.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterClass;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.ClassesController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.Controllers.SmilesController;
import com.braratro.croqueta.Interfaces.SmileInterface;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SmileInitialActivity extends BaseActivity implements SmileInterface {

    @BindView(R.id.iv_background_back_from_smile) ImageView ivBackgroundBack;
    @BindView(R.id.iv_back_from_smile) ImageView ivBack;
    @BindView(R.id.ll_smile_selector) LinearLayout llSelector;
    @BindView(R.id.tv_smile_class_selector) TextView tvSmileSelector;
    @BindView(R.id.tv_smile_title) TextView tvTitle;
    @BindView(R.id.tv_feedback_smile) TextView tvFeedback;
    @BindView(R.id.iv_smile_image_preview) ImageView ivSmileImagePreview;
    @BindView(R.id.tv_smile_date_preview) TextView tvDate;
    @BindView(R.id.iv_open_smiles_gallery) ImageView ivOpenGallery;
    @BindView(R.id.iv_new_smile_photo) ImageView ivNewPhoto;
    @BindView(R.id.rl_smile_fade) RelativeLayout rlFade;
    @BindView(R.id.ll_smile_class_selector_container) LinearLayout llSelectorContainer;
    @BindView(R.id.lv_smile_class_selector) ListView lvClassList;

    private String selectedNameClass;
    private ClassesController classesController;
    private SmilesController smilesController;
    private boolean updated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_smile_initial);

        ButterKnife.bind(this);
        Tools.changeStatusBarColor(ContextCompat.getColor(this,
                R.color.green_smile),this);

        // Registered through a static setter, so smilesUpdated below can redraw the preview when
        // the smiles controller reports a change.
        SmilesController.setSmileListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: initClassList creates smilesController and sets selectedNameClass.
        // initViewListeners then writes that name into the selector. setImagePreviewFromBitmap
        // dereferences smilesController.
        initClassList();
        initViewListeners();
        setFonts();
        setImagePreviewFromBitmap();
    }

    @Override
    public void onBackPressed() {
        // The base call finishes this screen. MainActivity is then started explicitly, with a
        // slide-in from the left while the old screen holds.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void initViewListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivBackgroundBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivNewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SmileInitialActivity.this, SmileCameraActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the selector opens the class list overlay together with the fade layer behind
        // it.
        llSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSelectorContainer.setVisibility(View.VISIBLE);
                rlFade.setVisibility(View.VISIBLE);
            }
        });

        tvSmileSelector.setText(selectedNameClass);
        lvClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes Application.getInstance().classes, the same list handed to
                // the adapter in initClassList, so list rows and entries line up.
                selectedNameClass = Application.getInstance().classes.get(position).getName();
                Application.getInstance().selectedClass = Application.getInstance().classes.get(position);
                tvSmileSelector.setText(selectedNameClass);
                llSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);
                // Redraws the preview so it shows the last smile of the newly chosen class.
                setImagePreviewFromBitmap();
            }
        });

        // Touching the fade layer closes the overlay. Returning true consumes the touch so it
        // never reaches the views underneath.
        rlFade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);
                return true;
            }
        });

        ivOpenGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmileInitialActivity.this, SmileGalleryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
        tvFeedback.setTypeface(Configuration.typeDog);
        tvSmileSelector.setTypeface(Configuration.typeDog);
    }

    private void initClassList() {
        classesController = new ClassesController(this);
        smilesController = new SmilesController();
        if (Application.getInstance().classes == null) {
            Application.getInstance().classes = new ArrayList<>();
        }
        // The list is replaced by whatever getClasses returns. The size() call below requires that
        // result to be non-null.
        Application.getInstance().classes = classesController.getClasses();
        // With an empty list, neither selectedNameClass nor the shared selectedClass is changed,
        // so any earlier selection stays in place.
        if (Application.getInstance().classes.size() > 0) {
            // Runs on every resume, so a class picked before leaving the screen is reset to the
            // first entry on return.
            selectedNameClass = Application.getInstance().classes.get(0).getName();
            Application.getInstance().selectedClass = Application.getInstance().classes.get(0);
        }
        lvClassList.setAdapter(new AdapterClass(this, Application.getInstance().classes));

        // Passes the stored smiles commit value from PreferencesController to the controller.
        smilesController.doSmiles(PreferencesController.getSmilesCommit());
    }

    private void setImagePreviewFromBitmap() {
        // With no selected class the preview, gallery thumbnail and date are all left unchanged.
        if (Application.getInstance().selectedClass != null) {
            String lastSmile = smilesController.getLastSmileFromClass(Application.getInstance().selectedClass.getGuid());
            if (lastSmile != null) {
                // For example, a lastSmile of "abc" gives ABS_PATH_APP_STORAGE +
                // "Pictures/Smiles/abc.jpg".
                String pathSmileFile = Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + lastSmile + ".jpg";
                File smileImage = new File(pathSmileFile);
                Picasso.get()
                        .load(smileImage)
                        .placeholder(R.drawable.smile)
                        .into(ivSmileImagePreview);
                // The same file also fills the gallery button, so it acts as a thumbnail of the
                // latest smile.
                Picasso.get()
                        .load(smileImage)
                        .placeholder(R.drawable.smile)
                        .into(ivOpenGallery);
                // The date comes from the file's last-modified time. File.lastModified returns 0
                // for a missing file, so the epoch date would then be shown.
                tvDate.setText(Tools.getDateFromMillis(smileImage.lastModified(), "dd/MM/yyyy"));
            } else {
                // The class has no smile yet, so both images fall back to the default drawable.
                // tvDate keeps whatever text it had.
                ivSmileImagePreview.setImageDrawable(getResources().getDrawable(R.drawable.smile));
                ivOpenGallery.setImageDrawable(getResources().getDrawable(R.drawable.smile));
            }
        }
    }

    @Override
    public void smilesUpdated() {
        setImagePreviewFromBitmap();
    }

    /**
     * The detected count is ignored on this screen.
     */
    @Override
    public void smilesDetected(int count) { }
}
