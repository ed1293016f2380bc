/*
 * Shows a grid of portfolio sheets titled from the "category" and "section" intent extras.
 * onCreate binds the views with ButterKnife, tints the status bar, styles the title and wires both
 * back images to onBackPressed. It then fills the AutofitRecyclerView from
 * Application.getInstance().expandedSheet. The extras choose only the title; the items come from
 * whatever list that shared field holds when the activity is created.
 */
package com.braratro.croqueta;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterPorfolio;
import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

public class ExpandedPorfolioActivity extends AppCompatActivity {


    @BindView(R.id.iv_background_back_from_expanded_porfolio)
    ImageView ivBackgroundBack;
    @BindView(R.id.iv_back_from_expanded_porfolio)
    ImageView ivBack;
    @BindView(R.id.tv_porfolio_expanded_title)
    TextView tvTitle;
    @BindView(R.id.iv_add_porfolio)
    ImageView ivAddPorfolio;
    @BindView(R.id.rv_porfolio_expanded)
    AutofitRecyclerView rvPorfolioExpanded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_porfolio);

        // Must follow setContentView: it fills the @BindView fields, which are null until then,
        // and every later step uses them.
        ButterKnife.bind(this);

        Tools.changeStatusBarColor(ContextCompat.getColor(ExpandedPorfolioActivity.this, R.color.blue_porfolio), ExpandedPorfolioActivity.this);

        // getExtras() is dereferenced directly, so starting this activity without extras throws a
        // NullPointerException. A missing "category" key gives null here, which then fails at
        // category.equals in initSheetList.
        String category = getIntent().getExtras().getString("category");
        String section = getIntent().getExtras().getString("section");

        initViews();
        initSheetList(category, section);

        AppLogger.info("category: " + category);
        AppLogger.info("section: " + section);

    }

    /**
     * Both back image views call this, so any handling added here covers both of them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initSheetList(String category, String section) {
        // Image sections use localized titles; any other category shows the section name itself
        if (category.equals("images")) {
            // An unmatched section under "images" sets no text and leaves the layout's own title;
            // for example, section "next_week" changes nothing.
            if (section.equals("this_week"))
                tvTitle.setText(R.string.this_week);
            else if (section.equals("last_week"))
                tvTitle.setText(R.string.last_week);
            else if (section.equals("this_month"))
                tvTitle.setText(R.string.this_month);
            else if (section.equals("prev_this_month"))
                tvTitle.setText(R.string.prev_this_month);
        } else {
            tvTitle.setText(section);
        }

        // The list is read from the shared Application instance rather than from the intent, so it
        // reflects whatever that field holds at this moment.
        AdapterPorfolio adapterPorfolio = new AdapterPorfolio(this, Application.getInstance().expandedSheet, "");

        // Decorations accumulate on a RecyclerView. This runs once per onCreate; adding it again
        // to the same view would stack the offsets.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.activity_vertical_margin);
        rvPorfolioExpanded.addItemDecoration(itemDecoration);
        rvPorfolioExpanded.setAdapter(adapterPorfolio);

    }


    /**
     * Gives every item the same inset on all four sides. Neighbours therefore sit two offsets
     * apart while edge items sit one offset from the border; for example, a 16px dimension gives
     * 32px between cells and 16px at the edges.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Resolves the dimension resource to whole pixels for the current screen density, then
         * delegates to the pixel constructor.
         */
        ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    private void initViews() {

        // Reading Configuration.typeDog initializes Configuration if nothing has done so yet,
        // which loads all of its fonts and paths at this point.
        tvTitle.setTypeface(Configuration.typeDog);


        ivBackgroundBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }
}
