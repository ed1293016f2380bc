/*
 * Builds a portfolio screen with two switchable tabs over the same area: a student grid for the
 * selected class and an album list. The class list comes from ClassesController and is kept in the
 * shared Application singleton as classes and selectedClass. The other activities and adapters
 * read that shared state. Picking a class from the overlay selector swaps the student list and
 * reloads albums. The activity registers itself with PorfolioController so album changes reach
 * albumUpdated. onCreate must run initClassList before initViewListeners, since the latter uses
 * adapterAlbum and selectedNameClass set by the former.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterAlbum;
import com.braratro.croqueta.Adapters.AdapterClass;
import com.braratro.croqueta.Adapters.AdapterStudent;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.ClassesController;
import com.braratro.croqueta.Controllers.HistoryController;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;

/**
 * Receives album and avatar callbacks through StudentInterface once registered with
 * PorfolioController.
 */
public class PorfolioActivity extends BaseActivity implements StudentInterface {

    @BindView(R.id.iv_back_from_porfolio)
    ImageView ivBack;
    @BindView(R.id.tv_porfolio_title)
    TextView tvTitle;
    @BindView(R.id.tv_student_porfolio)
    TextView tvStudent;
    @BindView(R.id.tv_captures_porfolio)
    TextView tvCaptures;
    @BindView(R.id.iv_background_back_from_porfolio)
    ImageView ivBackgroundBack;
    @BindView(R.id.iv_add_porfolio)
    ImageView ivAddPorfolio;
    @BindView(R.id.tv_porfolio_class_selector)
    TextView tvClassname;
    @BindView(R.id.ll_porfolio_class_selector)
    LinearLayout llClassSelector;
    @BindView(R.id.ll_porfolio_class_selector_container)
    LinearLayout llClassSelectorContainer;
    @BindView(R.id.lv_porfolio_class_selector)
    ListView lvClasses;

    @BindView(R.id.tv_container_select_class_porfolio)
    TextView tvSelectClass;

    @BindView(R.id.rl_porfolio_fade)
    RelativeLayout rlFade;

    @BindView(R.id.rv_porfolio_students)
    AutofitRecyclerView rvStudents;

    @BindView(R.id.ll_student_porfolio_container)
    LinearLayout llStudentContainer;
    @BindView(R.id.ll_album_porfolio_container)
    LinearLayout llAlbumContainer;

    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;

    /**
     * Holds the class name shown in the selector; it stays null when no classes are loaded.
     */
    private String selectedNameClass;

    private AdapterStudent adapterStudent;
    private AdapterAlbum adapterAlbum;

    private ClassesController classesController;
    private PorfolioController porfolioController;
    private HistoryController historyController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources.setRotation(this);
        setContentView(R.layout.activity_porfolio);

        ButterKnife.bind(this);

        // The listener is set statically, so controller callbacks arrive at whichever instance
        // registered last.
        PorfolioController.setStudentListener(this);

        int porfolio_color = ContextCompat.getColor(this, R.color.blue_porfolio);
        Tools.changeStatusBarColor(porfolio_color, this);


        initClassList();

        setFonts();

        initViewListeners();

        // Clears any student chosen earlier, each time the screen is created.
        Application.getInstance().selectedStudent = null;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then MainActivity is started explicitly with a
        // slide-in from the left while the old screen holds.
        super.onBackPressed();
        Intent main = new Intent(PorfolioActivity.this, MainActivity.class);
        startActivity(main);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
        tvStudent.setTypeface(Configuration.typeDog);
        tvCaptures.setTypeface(Configuration.typeDog);
        tvClassname.setTypeface(Configuration.typeDog);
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

        ivAddPorfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PorfolioActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        // Opening the selector shows both the class list panel and the fade layer behind it; both
        // are hidden together on selection or on a tap on the fade.
        llClassSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llClassSelectorContainer.setVisibility(View.VISIBLE);
                rlFade.setVisibility(View.VISIBLE);
            }
        });

        // At this point the text is the first class name from initClassList, or null if there were
        // none.
        tvClassname.setText(selectedNameClass);

        lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Reads the name by list position, so this assumes the ListView rows are in the
                // same order as the shared classes list.
                selectedNameClass = Application.getInstance().classes.get(i).getName();
                tvClassname.setText(selectedNameClass);
                llClassSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);

                // The tapped row's tag, as a string, is used as the guid of the class to switch
                // to.
                changeClass(view.getTag().toString());
            }
        });

        rlFade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                llClassSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);
                // Returning true consumes the touch, so it does not reach the views beneath the
                // fade layer.
                return true;
            }
        });

        llStudentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two tab handlers mirror each other: the active tab gets the highlight
                // background and white text, the other gets none and black text, and only its list
                // is visible.
                llStudentContainer.setBackground(getResources().getDrawable(R.drawable.activo_celeste));
                llAlbumContainer.setBackground(null);

                tvStudent.setTextColor(getResources().getColor(R.color.white));
                tvCaptures.setTextColor(getResources().getColor(R.color.black));

                rvAlbums.setVisibility(View.GONE);
                rvStudents.setVisibility(View.VISIBLE);
            }
        });

        llAlbumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llStudentContainer.setBackground(null);
                llAlbumContainer.setBackground(getResources().getDrawable(R.drawable.activo_celeste));

                tvStudent.setTextColor(getResources().getColor(R.color.black));
                tvCaptures.setTextColor(getResources().getColor(R.color.white));

                rvAlbums.setVisibility(View.VISIBLE);
                rvStudents.setVisibility(View.GONE);
            }
        });


        // Students of the first class, or an empty list when there are no classes
        ArrayList students = new ArrayList<>();
        if (Application.getInstance().classes != null && Application.getInstance().classes.size() > 0) {
            students = Application.getInstance().classes.get(0).getStudents();
        }
        adapterStudent = new AdapterStudent(this, students);

        // One decoration instance is added to both lists, so students and albums get the same
        // spacing.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.activity_vertical_margin);
        rvStudents.addItemDecoration(itemDecoration);
        rvStudents.setAdapter(adapterStudent);
        rvStudents.setHasFixedSize(false);


        rvAlbums.addItemDecoration(itemDecoration);
        rvAlbums.setLayoutManager(new LinearLayoutManager(this));
        // adapterAlbum was already created in initClassList; calling this method first would
        // attach a null adapter.
        rvAlbums.setAdapter(adapterAlbum);
    }

    private void initClassList() {
        classesController = new ClassesController(this);
        porfolioController = new PorfolioController(this);

        // Albums are loaded before the class list, so they reflect whatever selectedClass held
        // before this screen set it.
        ArrayList<AlbumModel> lista = porfolioController.getAlbums();
        adapterAlbum = new AdapterAlbum(this, lista);


        if (Application.getInstance().classes == null) {
            Application.getInstance().classes = new ArrayList<>();
        }

        // Replaces the shared list with the controller's classes; the size check below relies on
        // this not being null.
        Application.getInstance().classes = classesController.getClasses();

        // With no classes, selectedNameClass stays null and selectedClass keeps its previous
        // value.
        if (Application.getInstance().classes.size() > 0) {
            selectedNameClass = Application.getInstance().classes.get(0).getName();
            Application.getInstance().selectedClass = Application.getInstance().classes.get(0);
        }

        lvClasses.setAdapter(new AdapterClass(this, Application.getInstance().classes));

        // Asks the controller for sheets, passing the commit value stored in preferences.
        porfolioController.getSheets(PreferencesController.getSheetsCommit());
    }

    /**
     * Scans every class and acts on the one whose guid matches. If nothing matches, the student
     * list, the selection and the albums stay unchanged.
     */
    private void changeClass(String guidClass) {
        for (int i = 0; i < Application.getInstance().classes.size(); i++) {
            if (Application.getInstance().classes.get(i).getGuid().equals(guidClass)) {
                AppLogger.info("encuentro la clase con guid: " + guidClass + " tiene "
                        + Application.getInstance().classes.get(i).getStudents().size());
                adapterStudent.refreshEvents(Application.getInstance().classes.get(i).getStudents());
                // selectedClass is updated before the albums are reloaded on the next line, so
                // that reload sees the new class.
                Application.getInstance().selectedClass = Application.getInstance().classes.get(i);

                adapterAlbum.refreshEvents(porfolioController.getAlbums());

            }
        }
    }


    /**
     * Required by StudentInterface; nothing happens here.
     */
    @Override
    public void avatarDownloaded() {

    }

    @Override
    public void albumUpdated() {
        // Reloads the full album list from the controller whenever PorfolioController reports a
        // change.
        adapterAlbum.refreshEvents(porfolioController.getAlbums());
    }

    /**
     * Pads every item equally on all four sides.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        ItemOffsetDecoration(Context context, int itemOffsetId) {
            // Converts a dimension resource to whole pixels. For example, 16dp at density 2.0
            // becomes an offset of 32.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each side gets the same offset, so two neighbouring items end up separated by twice
            // the offset: with 32 px, the gap is 64 px.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
