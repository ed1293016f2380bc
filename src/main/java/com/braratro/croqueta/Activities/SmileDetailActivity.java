/*
 * Shows one saved smile picture full screen, chosen by the "guid" string passed in the launching
 * intent, and offers back, share, display and delete actions. The picture file path is built from
 * Configuration.ABS_PATH_APP_STORAGE plus "Pictures/Smiles/" plus the guid and ".jpg"; the same
 * path is used for loading and sharing. The shared-element enter transition is postponed in
 * onCreate and resumed from the Picasso callback once loading ends, whether it succeeds or fails.
 * Display and delete are handed to a SmilesController by guid.
 */
package com.braratro.croqueta.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.SmilesController;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SmileDetailActivity extends BaseActivity {

    @BindView(R.id.iv_back_from_smile_detail) ImageView ivBack;
    @BindView(R.id.iv_smile_detail) PhotoView image;
    @BindView(R.id.iv_more_smile) ImageView ivMore;
    @BindView(R.id.ll_more_smile_detail) LinearLayout llMoreContainer;
    @BindView(R.id.ll_project_smile) LinearLayout llDisplay;
    @BindView(R.id.ll_share_smile) LinearLayout llShare;
    @BindView(R.id.ll_delete_porfolio) LinearLayout llDelete;
    private String guid;
    private SmilesController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is added before the content view is set, so the layout is laid out
        // without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_smile_detail);

        // Holds the enter transition until the image is in place; initViews resumes it from both
        // Picasso outcomes, so it cannot stay paused.
        supportPostponeEnterTransition();

        // Binding must follow setContentView, because the bound ids are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        guid = getIntent().getStringExtra("guid");
        controller = new SmilesController();

        // The transition name is applied to the PhotoView so the shared-element transition can
        // match it by that name.
        String transitionSmileName = getIntent().getExtras().getString("transition_smile");
        image.setTransitionName(transitionSmileName);

        initViews();
    }

    private void initViews() {
        // For guid "abc" the file loaded is ABS_PATH_APP_STORAGE + "Pictures/Smiles/abc.jpg"; the
        // smile drawable is shown while it loads.
        Picasso.get()
                .load(new File(Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + guid + ".jpg"))
                .placeholder(R.drawable.smile)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                        supportStartPostponedEnterTransition();
                    }

                    @Override
                    public void onError(Exception e) {
                        // Failure also resumes the transition, otherwise the screen would stay
                        // waiting on a postponed enter transition.
                        supportStartPostponedEnterTransition();
                    }
                });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the action panel: GONE becomes VISIBLE, and any other state, VISIBLE or
                // INVISIBLE, becomes GONE.
                if (llMoreContainer.getVisibility() == View.GONE) {
                    llMoreContainer.setVisibility(View.VISIBLE);
                } else {
                    llMoreContainer.setVisibility(View.GONE);
                }
            }
        });

        llDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.displaySmile(guid);
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same file path the picture was loaded from.
                Resources.shareImage(SmileDetailActivity.this, Configuration.ABS_PATH_APP_STORAGE + "Pictures/Smiles/" + guid + ".jpg");
            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.deleteSmile(guid);
            }
        });
    }
}
