/*
 * Shows saved smiles grouped by class, with one tab per class taken from the shared Application
 * class list; each tab's tag holds the class guid and its text the class name. A background task
 * loads a map from class guid to that class's smile entries and fills a three-column staggered
 * grid with the list for Application.selectedClass. Selecting a tab swaps the adapter's list and
 * updates selectedClass, the shared state that loading also reads. The activity registers itself
 * as the SmilesController listener, so smilesUpdated redraws the grid. In onCreate, tabs are built
 * before the tab listener is added and before fonts are applied to the tab views.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.braratro.croqueta.Adapters.AdapterImage;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.SmilesController;
import com.braratro.croqueta.DDBB.DDBBManager;
import com.braratro.croqueta.Interfaces.SmileInterface;
import com.braratro.croqueta.Models.ClassModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class SmileGalleryActivity extends BaseActivity implements SmileInterface {

    @BindView(R.id.iv_background_back_from_smile_gallery) ImageView ivBackgroundBack;
    @BindView(R.id.iv_back_from_smile_gallery) ImageView ivBack;
    @BindView(R.id.tv_smile_title) TextView tvTitle;
    @BindView(R.id.tab_class_gallery) TabLayout tabClasses;
    @BindView(R.id.rv_smiles) RecyclerView rvSmiles;
    private ArrayList<ClassModel> classes;
    /**
     * Keyed by class guid, the same value stored as each tab's tag; empty until LoadSmilesTask
     * replaces it.
     */
    private HashMap<String, ArrayList<String>> smiles;
    private AdapterImage adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smile_gallery);

        ButterKnife.bind(this);

        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.green_smile), this);

        // Registration goes through a static setter, so this activity receives smilesUpdated and
        // smilesDetected.
        SmilesController.setSmileListener(this);

        smiles = new HashMap<>();

        // Order matters: tabs must exist before setFonts walks their views, and fillTabs selects a
        // tab before initViews adds the listener, so that first selection does not reach it.
        initClasses();

        fillTabs();

        initViews();

        setFonts();
    }

    @Override
    public void onBackPressed() {
        // The back action finishes this screen and then starts SmileInitialActivity explicitly,
        // sliding it in from the left.
        super.onBackPressed();

        startActivity(new Intent(SmileGalleryActivity.this, SmileInitialActivity.class));
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void initClasses() {
        // Assigns the shared list itself, not a copy, so tabs reflect whatever Application holds
        // at this moment.
        classes = Application.getInstance().classes;
    }

    private void loadSmileImages() {
        // With no selected class nothing is loaded and the grid gets no adapter.
        if (Application.getInstance().selectedClass != null) {
            // The pool executor lets this run in parallel with other AsyncTasks instead of queuing
            // on the default serial one.
            new LoadSmilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Application.getInstance().selectedClass.getGuid());
        }
    }

    private void initViews() {
        loadSmileImages();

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

        tabClasses.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                try {
                    // Before loading finishes adapter is null, so this throws and is only printed;
                    // the selected class below is still updated, and the loader then builds the
                    // grid for it.
                    adapter.refreshEvents(smiles.get(tab.getTag()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Scans every class for the tab's guid; the last match wins, and if none matches
                // selectedClass is left unchanged.
                for (int i = 0; i < Application.getInstance().classes.size(); i++) {
                    if (Application.getInstance().classes.get(i).getGuid().equals(tab.getTag())) {
                        Application.getInstance().selectedClass = Application.getInstance().classes.get(i);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);

        // Walks the TabLayout's first child, taken to hold one ViewGroup per tab, and restyles
        // only TextView children.
        ViewGroup vg = (ViewGroup) tabClasses.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Configuration.typeDog);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_text_size));
                }
            }
        }
    }

    private void fillTabs() {
        TabLayout.Tab item;
        for (int i = 0; i < classes.size(); i++) {
            item = tabClasses.newTab();
            item.setTag(classes.get(i).getGuid());
            item.setText(classes.get(i).getName());
            tabClasses.addTab(item);
        }

        for (int i = 0; i < tabClasses.getTabCount(); i++) {
            // Requires selectedClass to be set when the activity is created; the tab with its guid
            // is selected.
            if (tabClasses.getTabAt(i).getTag().equals(Application.getInstance().selectedClass.getGuid())) {
                tabClasses.getTabAt(i).select();
            }
        }
    }

    @Override
    public void smilesUpdated() {
        // Only redraws the adapter's current list; the map is not reloaded from the database here.
        AppLogger.info("SMILES UPDATED");

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void smilesDetected(int totalSmiles) {

    }


    /**
     * Loads the smiles of all classes in one call and, on the UI thread, builds the grid for the
     * selected class.
     */
    public class LoadSmilesTask extends AsyncTask<String, Void, HashMap<String, ArrayList<String>>> {

        @Override
        protected HashMap<String, ArrayList<String>> doInBackground(String... strings) {
            // Replaces the activity's map from the worker thread, so tab selections afterward read
            // the loaded data.
            smiles = DDBBManager.getInstance().getSmilesForClasses();

            return smiles;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<String>> smiles) {
            super.onPostExecute(smiles);

            try {
                // The list is looked up at completion time, so a tab chosen while loading is the
                // one shown; any failure here is printed and leaves the grid without an adapter.
                adapter = new AdapterImage(Resources.getContext(), smiles.get(Application.getInstance().selectedClass.getGuid()));
                // Three columns stacked vertically, each item keeping its own height.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                rvSmiles.setLayoutManager(layoutManager);
                rvSmiles.setAdapter(adapter);

                rvSmiles.setHasFixedSize(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adds the same padding on all four sides of every item, so neighbours sit two offsets apart:
     * an offset of 8 px gives 16 px between items and 8 px at the edges.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // The dimension resource is converted to a whole pixel size before being stored.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call zeroes the rectangle, which the next line then overwrites on every
            // side.
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
