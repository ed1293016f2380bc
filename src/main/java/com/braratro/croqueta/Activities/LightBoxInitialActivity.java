/*
 * Lists saved lightbox compositions and lets the user start a new one, or rename, duplicate, share
 * or delete one. onCreate loads the list from LightboxController and hands it to
 * AdapterComposition, and row actions arrive in onClick with a position and an action string.
 * onClick records the row in selectedComposition, which the floating panel's buttons and the
 * rename dialog read later. Each edit passes the composition's name to the controller, then
 * separately changes list and notifies the adapter.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterComposition;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.LightboxController;
import com.braratro.croqueta.Interfaces.CompositionInterface;
import com.braratro.croqueta.Models.CompositionModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;

public class LightBoxInitialActivity extends BaseActivity implements CompositionInterface {

    @BindView(R.id.iv_background_back_from_lightbox)
    ImageView ivBackgroundBack;

    @BindView(R.id.iv_back_from_secret_lightbox)
    ImageView ivBack;

    @BindView(R.id.tv_lightbox_title)
    TextView tvTitle;

    @BindView(R.id.iv_new_composition)
    ImageView ivNewComposition;

    @BindView(R.id.tv_my_compositions)
    TextView tvMyCompositions;

    @BindView(R.id.rv_compositions)
    RecyclerView rvCompositions;

    @BindView(R.id.ll_edit_composition_container)
    LinearLayout llRenameContainer;

    @BindView(R.id.tv_rename_composition_text)
    TextView tvRenameComposition;

    @BindView(R.id.et_composition_rename)
    EditText etRenameComposition;

    @BindView(R.id.tv_cancel_edit_composition)
    TextView tvCancelRename;

    @BindView(R.id.tv_apply_edit_composition)
    TextView tvApplyRename;

    @BindView(R.id.ll_composition_more_container)
    LinearLayout llMore;

    @BindView(R.id.ll_rename_composition)
    LinearLayout llRename;

    @BindView(R.id.ll_duplicate_composition)
    LinearLayout llDuplicate;

    @BindView(R.id.ll_share_composition)
    LinearLayout llShare;

    @BindView(R.id.ll_delete_composition)
    LinearLayout llDelete;

    /**
     * Source of the initial list and the target of every rename, duplicate and delete, each keyed
     * by composition name.
     */
    private LightboxController controller;
    private ArrayList<CompositionModel> list;
    private AdapterComposition adapter;
    /**
     * Row of the last onClick; starts at 0 and is read by the rename dialog and the panel buttons,
     * which have no position of their own.
     */
    private int selectedComposition;
    /**
     * Row whose panel was last opened or closed; -1 matches no row, so the first "more" tap opens
     * the panel.
     */
    private int prevMore = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_box_initial);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.purple_lightbox), this);
        // Must follow setContentView and precede initViewListeners, which uses the bound fields.
        ButterKnife.bind(this);
        controller = new LightboxController(this, this);
        // Loaded before initViewListeners because the adapter is built from this list there.
        list = controller.getAllCompositions();
        setFonts();
        initViewListeners();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen; MainActivity is then started with a slide-in-from-left
        // animation while the old screen holds.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
        tvMyCompositions.setTypeface(Configuration.RobotoSlabBold);
    }

    private void initViewListeners() {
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

        ivNewComposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LightBoxInitialActivity.this, LightBoxActivity.class);
                i.putExtra("name", "");
                startActivity(i);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvCompositions.setLayoutManager(layoutManager);
        // The adapter receives list itself; every handler below edits list and then calls a notify
        // method so the rows redraw.
        adapter = new AdapterComposition(this, list, this, this);
        rvCompositions.setAdapter(adapter);

        tvCancelRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llRenameContainer.setVisibility(View.GONE);
            }
        });

        tvApplyRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renames through the controller before changing the model, because the old name
                // is read from list; swapping the two lines would pass the new name twice. Typing
                // "Final" over "Draft" calls renameComposition("Draft", "Final").
                controller.renameComposition(list.get(selectedComposition).getName(), etRenameComposition.getText().toString());
                list.get(selectedComposition).setName(etRenameComposition.getText().toString());
                adapter.notifyItemChanged(selectedComposition);
                llRenameContainer.setVisibility(View.GONE);
                Resources.hideKeyboard(LightBoxInitialActivity.this);
            }
        });

        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefills the current name with the cursor at its end; the "rename" action in
                // onClick repeats these steps, so a change to one belongs in both.
                etRenameComposition.setText(list.get(selectedComposition).getName());
                etRenameComposition.setSelection(etRenameComposition.getText().length());
                llRenameContainer.setVisibility(View.VISIBLE);
                llMore.setVisibility(View.GONE);
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path joins the storage root, a fixed pictures folder, the composition's name
                // and preview.png, so it relies on that folder being named exactly like the
                // composition.
                Resources.shareImage(LightBoxInitialActivity.this, Configuration.ABS_PATH_APP_STORAGE + "Pictures/Caja de luz/" + list.get(selectedComposition).getName() + "/preview.png");
            }
        });

        llDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller gets the original name, while the in-memory copy gets " - copia"
                // appended ("Draft" becomes "Draft - copia") and is added at the end of the list,
                // not beside its source.
                controller.asyncDuplicateComposition(list.get(selectedComposition).getName());
                CompositionModel clone = list.get(selectedComposition).clone();
                clone.setName(clone.getName() + " - copia");
                list.add(clone);
                adapter.notifyDataSetChanged();
                llMore.setVisibility(View.GONE);

            }
        });

        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.asyncDeleteComposition(list.get(selectedComposition).getName());
                // remove(int) removes by position, and notifyItemRemoved lets the rows below slide
                // up without rebuilding the others.
                list.remove(selectedComposition);
                adapter.notifyItemRemoved(selectedComposition);
                llMore.setVisibility(View.GONE);
            }
        });

        // Runs from the view's message queue after setup and layout, which leaves the panel hidden
        // when the screen first appears.
        llMore.post(new Runnable() {
            @Override
            public void run() {
                llMore.setVisibility(View.GONE);
            }
        });
    }

    // Handles the actions triggered from a composition item in the list
    @Override
    public void onClick(View view, int position, String value) {
        AppLogger.info("clicked in position: " + position);
        // Stored before the switch so the panel buttons and rename dialog act on this row later;
        // an unknown value only updates this field.
        selectedComposition = position;

        switch (value) {
            case "rename":
                etRenameComposition.setText(list.get(position).getName());
                etRenameComposition.setSelection(etRenameComposition.getText().length());
                llRenameContainer.setVisibility(View.VISIBLE);
                break;

            case "more":
                // A second "more" tap on the same row while the panel shows closes it; a tap on
                // another row, or with the panel hidden, shows it next to the tapped view.
                if (prevMore == position && llMore.getVisibility() == View.VISIBLE) llMore.setVisibility(View.GONE);
                else {
                    // Posted rather than run inline, so showing and placing happen together in a
                    // later message, after the tap has been handled.
                    llMore.post(new Runnable() {
                        @Override
                        public void run() {
                            llMore.setVisibility(View.VISIBLE);
                            int[] location = new int[2];
                            view.getLocationInWindow(location);
                            // Puts the panel's right edge on the tapped view's left edge, top
                            // edges aligned: a view at x 900 with a 300-wide panel puts the panel
                            // at x 600.
                            llMore.setX(location[0] - llMore.getWidth());
                            llMore.setY(location[1]);
                        }
                    });
                }
                // Set on both branches, so the toggle test compares with the row handled last.
                prevMore = position;
                break;

            case "duplicate":
                controller.asyncDuplicateComposition(list.get(position).getName());
                CompositionModel clone = list.get(position).clone();
                clone.setName(clone.getName() + " - copia");
                list.add(clone);
                adapter.notifyDataSetChanged();
                break;

            case "delete":
                // Matches the panel's delete button; the name is read before the row is removed.
                controller.asyncDeleteComposition(list.get(position).getName());
                list.remove(position);
                adapter.notifyItemRemoved(position);
                // The panel's buttons would act on selectedComposition, now another row or none.
                llMore.setVisibility(View.GONE);
                break;
        }
    }
}
