/*
 * Shows a grid of composition images loaded from three asset folders and lets the user narrow it
 * by category with four filter chips. onCreate resets the shared Application.selectedFilters list
 * to ALL, loads every bitmap and builds the adapter with the full list. After that, each chip
 * click edits selectedFilters, restyles the chips and calls updateAdapter, which rebuilds a
 * filtered list through filterList. Each category chip's view tag holds "activated" or
 * "deactivated", and drawFilter reads only that tag to decide whether a click turns the category
 * on or off.
 */
package com.braratro.croqueta.Activities;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterCompositionTemplateImage;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.ExpandableHeightGridView;
import com.braratro.croqueta.Models.ImageAssetsModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.AppLogger;
import com.braratro.croqueta.Utils.Application;

import java.util.ArrayList;

public class LightBoxPickerActivity extends BaseActivity {

    @BindView(R.id.gv_composition_images)
    ExpandableHeightGridView gvImages;
    @BindView(R.id.iv_back_from_lightbox_picker)
    ImageView ivBack;
    @BindView(R.id.tv_lightbox_picker_title)
    TextView tvTitle;
    @BindView(R.id.tv_filter_composition_all)
    TextView tvFilterAll;
    @BindView(R.id.tv_filter_composition_scenarios)
    TextView tvFilterScenarios;
    @BindView(R.id.tv_filter_composition_character)
    TextView tvFilterCharacters;
    @BindView(R.id.tv_filter_composition_object)
    TextView tvFilterObjects;

    private ArrayList<ImageAssetsModel> imagesModel;
    private AdapterCompositionTemplateImage adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_box_picker);

        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.purple_lightbox), this);

        ButterKnife.bind(this);

        // selectedFilters lives on the Application singleton, so filterList reads this reset
        // state. Starting with only ALL matches the chip tags set later in setupBindings.
        Application.getInstance().selectedFilters = new ArrayList<>();
        Application.getInstance().selectedFilters.add(Configuration.FILTERS.ALL);

        imagesModel = new ArrayList<>();
        // Decodes every asset image up front; this list feeds only the first adapter build.
        imagesModel = getBitmaps();

        // initViews builds the adapter before setupBindings attaches the chip listeners, so every
        // click reaches the refresh branch of updateAdapter.
        initViews();
        setStyles();
        setupBindings();
    }

    private void initViews() {
        updateAdapter();
    }

    private void setupBindings() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tags start in the state that matches selectedFilters = [ALL]; drawFilter reads the three
        // category tags to decide each toggle.
        tvFilterAll.setOnClickListener(drawFilter);
        tvFilterAll.setTag("activated");

        tvFilterScenarios.setOnClickListener(drawFilter);
        tvFilterScenarios.setTag("deactivated");

        tvFilterCharacters.setOnClickListener(drawFilter);
        tvFilterCharacters.setTag("deactivated");

        tvFilterObjects.setOnClickListener(drawFilter);
        tvFilterObjects.setTag("deactivated");
    }

    /**
     * The ALL chip switches every category off and resets the list to just ALL. A category chip
     * toggles: turning it on drops ALL and appends the category, and turning it off removes the
     * category. Example: from [ALL], tapping Scenarios then Objects gives [SCENARIOS, OBJECTS],
     * and tapping Scenarios again leaves [OBJECTS]. A category is added only while its tag says
     * "deactivated", so it never appears twice.
     */
    private View.OnClickListener drawFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_filter_composition_all:
                    activeFilter(tvFilterAll);
                    deactiveFilter(tvFilterScenarios);
                    deactiveFilter(tvFilterCharacters);
                    deactiveFilter(tvFilterObjects);

                    Application.getInstance().selectedFilters.clear();
                    Application.getInstance().selectedFilters.add(Configuration.FILTERS.ALL);

                    tvFilterScenarios.setTag("deactivated");
                    tvFilterCharacters.setTag("deactivated");
                    tvFilterObjects.setTag("deactivated");

                    updateAdapter();
                    break;
                case R.id.tv_filter_composition_scenarios:
                    if (tvFilterScenarios.getTag().equals("activated")) {
                        // Turning off the last active category leaves selectedFilters empty and
                        // does not re-select ALL, so filterList returns an empty list and the grid
                        // shows no images.
                        tvFilterScenarios.setTag("deactivated");
                        deactiveFilter(tvFilterScenarios);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.SCENARIOS);
                    } else {
                        activeFilter(tvFilterScenarios);
                        tvFilterScenarios.setTag("activated");
                        deactiveFilter(tvFilterAll);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.ALL);
                        Application.getInstance().selectedFilters.add(Configuration.FILTERS.SCENARIOS);
                    }
                    updateAdapter();
                    break;
                case R.id.tv_filter_composition_character:
                    if (tvFilterCharacters.getTag().equals("activated")) {
                        tvFilterCharacters.setTag("deactivated");
                        deactiveFilter(tvFilterCharacters);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.CHARACTERS);
                    } else {
                        activeFilter(tvFilterCharacters);
                        tvFilterCharacters.setTag("activated");
                        deactiveFilter(tvFilterAll);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.ALL);
                        Application.getInstance().selectedFilters.add(Configuration.FILTERS.CHARACTERS);
                    }
                    updateAdapter();
                    break;
                case R.id.tv_filter_composition_object:
                    if (tvFilterObjects.getTag().equals("activated")) {
                        tvFilterObjects.setTag("deactivated");
                        deactiveFilter(tvFilterObjects);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.OBJECTS);
                    } else {
                        activeFilter(tvFilterObjects);
                        tvFilterObjects.setTag("activated");
                        deactiveFilter(tvFilterAll);
                        Application.getInstance().selectedFilters.remove(Configuration.FILTERS.ALL);
                        Application.getInstance().selectedFilters.add(Configuration.FILTERS.OBJECTS);
                    }
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * Only restyles the chip; callers set the tag themselves so the visual state and the tag stay
     * in step.
     */
    private void activeFilter(TextView filter) {
        filter.setBackground(getResources().getDrawable(R.drawable.selected_filter));
        filter.setTextColor(getResources().getColor(R.color.white));
    }

    private void deactiveFilter(TextView filter) {
        filter.setBackground(getResources().getDrawable(R.drawable.unselected_filter));
        filter.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Reloads every bitmap from assets, then keeps those whose category equals one of the selected
     * filters. If ALL is anywhere in the list, the whole reload is returned at once. Results are
     * grouped by filter order, not asset order: with [OBJECTS, SCENARIOS], objects come first. An
     * empty selectedFilters yields an empty list.
     */
    private ArrayList<ImageAssetsModel> filterList() {
        ArrayList<ImageAssetsModel> originalList = getBitmaps();
        ArrayList<ImageAssetsModel> filterList = new ArrayList<>();
        for (int k = 0; k < Application.getInstance().selectedFilters.size(); k++) {
            if (Application.getInstance().selectedFilters.get(k).equals(Configuration.FILTERS.ALL)) { //Si el filtro es mostrar todos
                return originalList;
            } else {
                for (int z = 0; z < originalList.size(); z++) {
                    if (originalList.get(z).getCategory().equals(Application.getInstance().selectedFilters.get(k))) {
                        filterList.add(originalList.get(z));
                    }
                }
            }
        }

        return filterList;
    }

    /**
     * The first call creates the adapter with the full image list and expands the grid to its
     * content height; later calls hand the existing adapter a freshly filtered list.
     */
    private void updateAdapter() {

        if (adapter == null) {
            adapter = new AdapterCompositionTemplateImage(this, this, imagesModel);
            gvImages.setAdapter(adapter);
            gvImages.setExpanded(true);
        } else {
            adapter.refreshEvents(filterList());
        }
    }

    private void setStyles() {
        tvTitle.setTypeface(Configuration.typeDog);
    }

    /**
     * Reads the scenario, object and character folders in that order, tagging each file with the
     * matching category and decoding its bitmap. Any exception stops the scan, but entries added
     * before it are still returned, so a failure yields a partial or empty list rather than null.
     */
    private ArrayList<ImageAssetsModel> getBitmaps() {

        ArrayList<ImageAssetsModel> originalList = new ArrayList<>();
        try {
            AssetManager assetManager = getAssets();

            String[] files = assetManager.list("composition/escenarios");
            for (int i = 0; i < files.length; i++) {
                originalList.add(new ImageAssetsModel(files[i], Configuration.FILTERS.SCENARIOS, Tools.getBitmapFromAsset(this, "composition/escenarios/" + files[i])));
            }

            files = assetManager.list("composition/objetos");
            for (int i = 0; i < files.length; i++) {
                originalList.add(new ImageAssetsModel(files[i], Configuration.FILTERS.OBJECTS, Tools.getBitmapFromAsset(this, "composition/objetos/" + files[i])));
            }

            files = assetManager.list("composition/personajes");
            for (int i = 0; i < files.length; i++) {
                originalList.add(new ImageAssetsModel(files[i], Configuration.FILTERS.CHARACTERS, Tools.getBitmapFromAsset(this, "composition/personajes/" + files[i])));
            }
        } catch (Exception e) {
            AppLogger.error("Exception getting composition bitmaps " + e);
            e.printStackTrace();
        }

        return originalList;
    }
}
