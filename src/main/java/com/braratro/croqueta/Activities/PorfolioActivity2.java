/*
 * Shows the selected class's scanned sheets in three tabs: images grouped by week and month,
 * sheets per album, and sheets per student. Each group is a horizontal RecyclerView backed by
 * AdapterPorfolio. onCreate loads the class list into the Application singleton, picks the first
 * class, and builds every tab from Application.getInstance().selectedClass using ClassesController
 * queries. Picking a class in the drop-down list, or the albumUpdated callback, rebuilds the tabs
 * for the current class. A "see all" link stores its group's list in
 * Application.getInstance().expandedSheet and opens ExpandedPorfolioActivity with category and
 * section extras, so the list itself travels through shared state rather than the intent.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterClass;
import com.braratro.croqueta.Adapters.AdapterPorfolio;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.ClassesController;
import com.braratro.croqueta.Controllers.HistoryController;
import com.braratro.croqueta.Controllers.PorfolioController;
import com.braratro.croqueta.Controllers.PreferencesController;
import com.braratro.croqueta.ExpandedPorfolioActivity;
import com.braratro.croqueta.Interfaces.StudentInterface;
import com.braratro.croqueta.Models.AlbumModel;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;

import java.util.ArrayList;

/**
 * Implements StudentInterface so that PorfolioController, once given this activity as its listener
 * in onCreate, can ask it to rebuild its tabs through albumUpdated.
 */
public class PorfolioActivity2 extends BaseActivity implements StudentInterface {

    /**
     * All bound views are filled by ButterKnife.bind in onCreate and are null before it, so every
     * init method below must run after that call.
     */
    @BindView(R.id.tv_porfolio_title) TextView tvTitle;
    @BindView(R.id.iv_back_from_porfolio) ImageView ivBack;
    @BindView(R.id.iv_background_back_from_porfolio) ImageView ivBackgroundBack;
    @BindView(R.id.iv_add_porfolio) ImageView ivAddPorfolio;
    @BindView(R.id.tv_porfolio_class_selector) TextView tvClassname;
    @BindView(R.id.ll_porfolio_class_selector) LinearLayout llClassSelector;
    @BindView(R.id.ll_porfolio_class_selector_container) LinearLayout llClassSelectorContainer;
    /**
     * Rows of this list follow the order of Application.getInstance().classes, because its click
     * handler indexes that list by row position.
     */
    @BindView(R.id.lv_porfolio_class_selector) ListView lvClasses;
    /**
     * Dim overlay shown together with the class selector; touching it closes both.
     */
    @BindView(R.id.rl_porfolio_fade) RelativeLayout rlFade;
    @BindView(R.id.rv_this_week) RecyclerView rvThisWeek;
    @BindView(R.id.rv_last_week) RecyclerView rvLastWeek;
    @BindView(R.id.rv_this_month) RecyclerView rvThisMonth;
    @BindView(R.id.rv_prev_this_month) RecyclerView rvPrevThisMonth;
    @BindView(R.id.tv_this_week) TextView tvThisWeek;
    @BindView(R.id.tv_count_this_week) TextView tvCountThisWeek;
    @BindView(R.id.tv_this_week_see_all) TextView tvThisWeekSeeAll;
    @BindView(R.id.tv_this_month_see_all) TextView tvThisMonthSeeAll;
    @BindView(R.id.tv_prev_this_month_see_all) TextView tvPrevThisMonthSeeAll;
    @BindView(R.id.tv_last_week_see_all) TextView tvLastWeekSeeAll;
    @BindView(R.id.tv_last_week) TextView tvLastWeek;
    @BindView(R.id.tv_count_last_week) TextView tvCountLastWeek;
    @BindView(R.id.tv_this_month) TextView tvThisMonth;
    @BindView(R.id.tv_count_this_month) TextView tvCountThisMonth;
    @BindView(R.id.tv_prev_this_month) TextView tvPrevThisMonth;
    @BindView(R.id.tv_count_prev_month) TextView tvCountPrevMonth;
    @BindView(R.id.tv_container_select_class_porfolio) TextView tvSelectClass;
    @BindView(R.id.ll_album_porfolio_container) LinearLayout llAlbumContainer;
    @BindView(R.id.ll_images_porfolio_container) LinearLayout llImagesContainer;
    @BindView(R.id.ll_students_porfolio_container) LinearLayout llStudentsContainer;
    @BindView(R.id.tv_album_porfolio) TextView tvAlbum;
    @BindView(R.id.tv_images_porfolio) TextView tvImages;
    @BindView(R.id.tv_students_porfolio) TextView tvStudent;
    @BindView(R.id.ll_albums_list_ontainer) LinearLayout llAlbumsList;
    @BindView(R.id.ll_students_list_ontainer) LinearLayout llStudentsList;
    /**
     * The three tab bodies; the tab click handlers keep exactly one of them visible.
     */
    @BindView(R.id.sv_albums) ScrollView svAlbums;
    @BindView(R.id.sv_images) ScrollView svImages;
    @BindView(R.id.sv_students) ScrollView svStudents;

    /**
     * Every sheet of the selected class, or an empty list when loading it throws; the four period
     * lists below are derived from it.
     */
    private ArrayList<SheetModel> allSheets;
    private String selectedNameClass;
    /**
     * Reassigned by each initModels call. The see-all listeners read these fields when clicked,
     * not when created, so they always open the latest lists.
     */
    private ArrayList<SheetModel> sheetsThisWeek;
    private ArrayList<SheetModel> sheetsLastWeek;
    private ArrayList<SheetModel> sheetsThisMonth;
    private ArrayList<SheetModel> sheetsPrevThisMonth;
    /**
     * Created in initClassList; initModels and the list builders call them directly, so
     * initClassList has to run before any of them.
     */
    private ClassesController classesController;
    private HistoryController historyController;
    private PorfolioController porfolioController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_porfolio_2);
        ButterKnife.bind(this);
        // Registers this activity statically with PorfolioController, which makes albumUpdated
        // below reachable.
        PorfolioController.setStudentListener(this);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio),this );
        // Sets selectedNameClass, which initViewListeners copies into the selector label.
        initClassList();
        initModels();
        setFonts();
        initViewListeners();
        // initImagesList calls initModels again, so on creation the sheets are loaded twice.
        initImagesList();
        initAlbumList();
        initStudentsList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
    }

    /**
     * Typefaces come from static fields on Configuration and must already be loaded before this
     * runs.
     */
    private void setFonts(){
        tvTitle.setTypeface(Configuration.typeDog);
        tvStudent.setTypeface(Configuration.typeDog);
        tvAlbum.setTypeface(Configuration.typeDog);
        tvImages.setTypeface(Configuration.typeDog);
        tvClassname.setTypeface(Configuration.typeDog);
        tvThisWeek.setTypeface(Configuration.RobotoSlabBold);
        tvLastWeek.setTypeface(Configuration.RobotoSlabBold);
        tvThisMonth.setTypeface(Configuration.RobotoSlabBold);
        tvPrevThisMonth.setTypeface(Configuration.RobotoSlabBold);
    }

    /**
     * Wires the header buttons, the class drop-down, and the three tab headers; it only registers
     * handlers, except for setting the selector label.
     */
    private void initViewListeners(){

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

        // The add button opens ScanActivity without extras or a result request.
        ivAddPorfolio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PorfolioActivity2.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        // Opening the selector shows the list and the fade overlay together; each close path below
        // hides both again.
        llClassSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llClassSelectorContainer.setVisibility(View.VISIBLE);
                rlFade.setVisibility(View.VISIBLE);
            }
        });

        // selectedNameClass is still null when no class was loaded, in which case TextView shows
        // empty text.
        tvClassname.setText(selectedNameClass);

        // The name is taken by position from the shared class list, while the class switch uses
        // the row view's tag, which changeClass compares against each class guid.
        lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedNameClass = Application.getInstance().classes.get(i).getName();
                tvClassname.setText(selectedNameClass);
                llClassSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);
                changeClass(view.getTag().toString());
            }
        });

        // Returning true consumes the touch, so a tap on the overlay only closes the selector and
        // never reaches the views underneath.
        rlFade.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llClassSelectorContainer.setVisibility(View.GONE);
                rlFade.setVisibility(View.GONE);
                return true;
            }
        });

        // Images tab: highlights its own header with activo_celeste and white text, resets the
        // other two headers to no background and black text, and shows only svImages. The other
        // two tab handlers follow the same pattern for their own views.
        llImagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llImagesContainer.setBackground(getResources().getDrawable(R.drawable.activo_celeste));
                llAlbumContainer.setBackground(null);
                llStudentsContainer.setBackground(null);
                tvImages.setTextColor(getResources().getColor(R.color.white));
                tvAlbum.setTextColor(getResources().getColor(R.color.black));
                tvStudent.setTextColor(getResources().getColor(R.color.black));
                svImages.setVisibility(View.VISIBLE);
                svAlbums.setVisibility(View.GONE);
                svStudents.setVisibility(View.GONE);
            }
        });

        llAlbumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llImagesContainer.setBackground(null);
                llAlbumContainer.setBackground(getResources().getDrawable(R.drawable.activo_celeste));
                llStudentsContainer.setBackground(null);
                tvImages.setTextColor(getResources().getColor(R.color.black));
                tvAlbum.setTextColor(getResources().getColor(R.color.white));
                tvStudent.setTextColor(getResources().getColor(R.color.black));
                svImages.setVisibility(View.GONE);
                svAlbums.setVisibility(View.VISIBLE);
                svStudents.setVisibility(View.GONE);
            }
        });

        llStudentsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llImagesContainer.setBackground(null);
                llAlbumContainer.setBackground(null);
                llStudentsContainer.setBackground(getResources().getDrawable(R.drawable.activo_celeste));
                tvImages.setTextColor(getResources().getColor(R.color.black));
                tvAlbum.setTextColor(getResources().getColor(R.color.black));
                tvStudent.setTextColor(getResources().getColor(R.color.white));
                svImages.setVisibility(View.GONE);
                svAlbums.setVisibility(View.GONE);
                svStudents.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reloads the sheet lists for Application.getInstance().selectedClass. Any exception from the
     * query, including a null selectedClass, leaves allSheets empty, so the four period lists are
     * always derived from a non-null list.
     */
    private void initModels(){
        try {
            allSheets = classesController.getAllSheets(
                    Application.getInstance().selectedClass.getGuid());
        }catch (Exception ex){
            allSheets = new ArrayList<>();
        }

        // Each period list is computed from the same allSheets snapshot by its own
        // ClassesController filter.
        sheetsThisWeek = classesController.getImageSheetsThisWeek(allSheets);
        sheetsLastWeek = classesController.getImageSheetLastWeek(allSheets);
        sheetsThisMonth = classesController.getImageSheetsThisMonth(allSheets);
        sheetsPrevThisMonth = classesController.getImageSheetsPrevThisMonth(allSheets);
    }

    /**
     * Rebuilds the four period sections of the images tab. Every call reloads the models and
     * replaces each RecyclerView's layout manager and adapter, so it is safe to call again after a
     * class change.
     */
    private void initImagesList(){


        // Reloading here is what makes the images tab follow a class switch, since changeClass
        // only updates selectedClass before calling this.
        initModels();
        ArrayList<StudentModel> students = new ArrayList<>();
        if(Application.getInstance().classes != null && Application.getInstance().classes.size() > 0){
             students = Application.getInstance().classes.get(0).getStudents();
        }
        // This week

        LinearLayoutManager thisWeekLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal, non-reversed layout lets each period scroll sideways. The empty third
        // adapter argument is what the period and album lists pass, while the students list passes
        // the student name.
        rvThisWeek.setLayoutManager(thisWeekLayoutManager);
        AdapterPorfolio adapterPorfolioThisWeek = new AdapterPorfolio(this, sheetsThisWeek, "");
        rvThisWeek.setAdapter(adapterPorfolioThisWeek);

        // The count label concatenates the size and the images string; for example, 5 sheets gives
        // "5 " followed by that string.
        tvCountThisWeek.setText(sheetsThisWeek.size()+" "+getText(R.string.images));
        // Shown only while the class has more than three sheets in the period.
        tvThisWeekSeeAll.setVisibility(sheetsThisWeek.size() > 3 ? View.VISIBLE : View.GONE);

        tvThisWeekSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the list over through the Application singleton. The extras only describe
                // which group it is: category "images" and a section key naming the period.
                Application.getInstance().expandedSheet = sheetsThisWeek;
                Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                intent.putExtra("category","images");
                intent.putExtra("section","this_week");
                startActivity(intent);
            }
        });

        // Last Week
        LinearLayoutManager lastWeekLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvLastWeek.setLayoutManager(lastWeekLayoutManager);
        AdapterPorfolio adapterPorfolioLastWeek = new AdapterPorfolio(this, sheetsLastWeek, "");
        rvLastWeek.setAdapter(adapterPorfolioLastWeek);

        tvCountLastWeek.setText(sheetsLastWeek.size()+" "+getText(R.string.images));
        tvLastWeekSeeAll.setVisibility(sheetsLastWeek.size() > 3 ? View.VISIBLE : View.GONE);

        tvLastWeekSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().expandedSheet = sheetsLastWeek;
                Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                intent.putExtra("category","images");
                intent.putExtra("section","last_week");
                startActivity(intent);
            }
        });

        // This Month

        LinearLayoutManager thisMonthLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Same construction as the this-week section, applied to the this-month list.
        rvThisMonth.setLayoutManager(thisMonthLayoutManager);
        AdapterPorfolio adapterPorfolioThisMonth = new AdapterPorfolio(this, sheetsThisMonth, "");
        rvThisMonth.setAdapter(adapterPorfolioThisMonth);

        tvCountThisMonth.setText(sheetsThisMonth.size()+" "+getText(R.string.images));
        tvThisMonthSeeAll.setVisibility(sheetsThisMonth.size() > 3 ? View.VISIBLE : View.GONE);

        tvThisMonthSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().expandedSheet = sheetsThisMonth;
                Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                intent.putExtra("category","images");
                intent.putExtra("section","this_month");
                startActivity(intent);
            }
        });

        // Prev this month
        LinearLayoutManager prevThisMonthLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Same construction again for the list of sheets before this month.
        rvPrevThisMonth.setLayoutManager(prevThisMonthLayoutManager);
        AdapterPorfolio adapterPorfolioPrevThisMonth = new AdapterPorfolio(this, sheetsPrevThisMonth, "");
        rvPrevThisMonth.setAdapter(adapterPorfolioPrevThisMonth);

        tvCountPrevMonth.setText(sheetsPrevThisMonth.size()+" "+getText(R.string.images));
        // As with the other periods, see all appears only above three sheets; for example, 3 hides
        // it and 4 shows it.
        tvPrevThisMonthSeeAll.setVisibility(sheetsPrevThisMonth.size() > 3 ? View.VISIBLE : View.GONE);

        tvPrevThisMonthSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getInstance().expandedSheet = sheetsPrevThisMonth;
                Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                intent.putExtra("category","images");
                intent.putExtra("section","prev_this_month");
                startActivity(intent);
            }
        });
    }

    /**
     * Creates both controllers, reloads the class list into Application.getInstance().classes,
     * selects the first class, fills the drop-down, and then asks porfolioController.getSheets
     * with the value from PreferencesController.getSheetsCommit.
     */
    private void initClassList(){
        classesController = new ClassesController(this);
        porfolioController = new PorfolioController(this);
        if(Application.getInstance().classes == null){
            Application.getInstance().classes = new ArrayList<>();
        }
        // The list from getClasses replaces whatever the singleton held, including the empty list
        // assigned just above.
        Application.getInstance().classes = classesController.getClasses();
        // With no classes, selectedNameClass stays null and Application's selectedClass keeps
        // whatever value it already had.
        if(Application.getInstance().classes.size() > 0){
            selectedNameClass = Application.getInstance().classes.get(0).getName();
            Application.getInstance().selectedClass = Application.getInstance().classes.get(0);
        }
        // The selector is shown even when the class list is empty.
        llClassSelector.setVisibility(View.VISIBLE);
        lvClasses.setAdapter(new AdapterClass(this, Application.getInstance().classes));

        // get all sheets
        porfolioController.getSheets(PreferencesController.getSheetsCommit());

    }

    private void initAlbumList(){

        // Albums come from porfolioController and are not filtered by class; only their sheets
        // are.
        ArrayList<AlbumModel> albums = porfolioController.getAlbums();
        // Clearing before the null check means a null album list leaves the tab empty instead of
        // stale.
        llAlbumsList.removeAllViews();

        if(albums != null){
            for(int i = 0; i < albums.size(); i++){
                final String albumName = albums.get(i).getName();
                // Each iteration captures its own final list and name, so every "see all" opens
                // its own album's sheets.
                // With no class loaded yet, no sheet is the class's.
                final ArrayList<SheetModel> albumSheets = Application.getInstance().selectedClass == null ? new ArrayList<SheetModel>() :
                        classesController.getAlbumSheets(
                                Application.getInstance().selectedClass.getGuid(),
                                albums.get(i).getName());
                // Each album adds four children in order: a title, a count row, a horizontal sheet
                // list, and a divider.
                TextView textView = new TextView(this);
                textView.setText(albums.get(i).getName());
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(25);
                textView.setTypeface(Configuration.RobotoSlabBold);
                llAlbumsList.addView(textView);

                RelativeLayout countRow = new RelativeLayout(this);
                TextView textCount = new TextView(this);
                // The count text uses the album's own getSheetsCount, while the see-all threshold
                // below uses albumSheets, the sheets of this album for the selected class, so the
                // two numbers can differ.
                textCount.setText(albums.get(i).getSheetsCount()+" "+getText(R.string.images));
                textCount.setTextSize(15);
                countRow.addView(textCount);
                TextView seeAll = new TextView(this);
                seeAll.setText(R.string.see_all);
                // If albumSheets.size() > 3
                // Show see all
                if(albumSheets.size() > 3){
                    // For example, an album with 4 class sheets shows see all, and one with 3
                    // hides it.
                    seeAll.setVisibility(View.VISIBLE);
                }else{
                    seeAll.setVisibility(View.GONE);
                }
                // The listener captures the final albumSheets and albumName of its own iteration,
                // and the album name becomes the section extra.
                seeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Application.getInstance().expandedSheet = albumSheets;
                        Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                        intent.putExtra("category","album");
                        intent.putExtra("section",albumName);
                        startActivity(intent);
                    }
                });
                // The view must be added first: addView gives seeAll RelativeLayout params, and
                // the cast on the next line depends on that.
                countRow.addView(seeAll);
                RelativeLayout.LayoutParams seeAllLayoutParams = (RelativeLayout.LayoutParams)seeAll.getLayoutParams();
                // ALIGN_PARENT_END pushes see all to the far edge of the row, opposite the count
                // text. The margins are in pixels, not dp.
                seeAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                seeAllLayoutParams.setMargins(0,0,20,0);

                llAlbumsList.addView(countRow);

                // A new RecyclerView per album, each with its own layout manager and adapter over
                // that album's sheets.
                final RecyclerView recyclerView = new RecyclerView(this);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);
                AdapterPorfolio adapterPorfolio = new AdapterPorfolio(this, albumSheets, "");
                recyclerView.setAdapter(adapterPorfolio);
                llAlbumsList.addView(recyclerView);

                // After addView the params are LinearLayout params generated by llAlbumsList;
                // before it they would not exist. The 20 px vertical margins separate the list
                // from the rows around it.
                LinearLayout.LayoutParams rvLayoutParams = (LinearLayout.LayoutParams)
                        recyclerView.getLayoutParams();
                rvLayoutParams.setMargins(0,20,0,20);
                recyclerView.setLayoutParams(rvLayoutParams);
                // Light gray divider that closes each album block.
                View view = new View(this);
                view.setBackgroundColor(Color.LTGRAY);
                llAlbumsList.addView(view);

                LinearLayout.LayoutParams viewLayoutParams =
                        (LinearLayout.LayoutParams) view.getLayoutParams();

                // One pixel high and full width with 15 px side margins, so it draws a thin rule
                // under the list.
                viewLayoutParams.height = 1;
                viewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                viewLayoutParams.setMargins(15,0,15,0);
                view.setLayoutParams(viewLayoutParams);

            }
        }
    }

    /**
     * Rebuilds the students tab from the selected class. With no selected class the method returns
     * without touching the views already in the list.
     */
    private void initStudentsList(){
        if(Application.getInstance().selectedClass != null){
            ArrayList<StudentModel> students = Application.getInstance().selectedClass.getStudents();
            llStudentsList.removeAllViews();
            // Each student adds the same four children as an album: a name, a count row, a sheet
            // list, and a divider.
            for(int i = 0; i < students.size(); i++){
                // Logs every student name on each rebuild.
                AppLogger.info("student name: "+students.get(i).getName());
                TextView textViewStudent = new TextView(this);
                textViewStudent.setText(students.get(i).getName());
                textViewStudent.setTextColor(Color.BLACK);
                textViewStudent.setTextSize(25);
                textViewStudent.setTypeface(Configuration.RobotoSlabBold);
                llStudentsList.addView(textViewStudent);
                final String studentName = students.get(i).getName();
                // One getStudentSheets query runs per student on every rebuild, keyed by class
                // guid and student guid.
                final ArrayList<SheetModel> studentSheets =
                        classesController.getStudentSheets(Application.getInstance().selectedClass.getGuid(),
                                students.get(i).getGuid());

                RelativeLayout countRow = new RelativeLayout(this);
                TextView textCount = new TextView(this);
                // Here the count and the see-all threshold both use studentSheets.size(), so they
                // always agree; for example, 4 sheets shows "4 " plus the images string and a
                // visible see all.
                textCount.setText(studentSheets.size() + " " + getText(R.string.images));
                textCount.setTextSize(15);
                countRow.addView(textCount);
                TextView seeAll = new TextView(this);
                seeAll.setText(R.string.see_all);

                if(studentSheets.size() > 3){
                    seeAll.setVisibility(View.VISIBLE);
                }else{
                    seeAll.setVisibility(View.GONE);
                }
                // Captures the student's own sheets and name; the category extra is "student" and
                // the section is the name.
                seeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Application.getInstance().expandedSheet = studentSheets;
                        Intent intent = new Intent(PorfolioActivity2.this, ExpandedPorfolioActivity.class);
                        intent.putExtra("category","student");
                        intent.putExtra("section",studentName);
                        startActivity(intent);
                    }
                });

                countRow.addView(seeAll);
                // Valid only because seeAll was just added to the RelativeLayout row, as in the
                // album list.
                RelativeLayout.LayoutParams seeAllLayoutParams = (RelativeLayout.LayoutParams)seeAll.getLayoutParams();
                seeAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                seeAllLayoutParams.setMargins(0,0,20,0);
                llStudentsList.addView(countRow);

                final RecyclerView recyclerView = new RecyclerView(this);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(mLayoutManager);

                // Unlike the period and album lists, this adapter receives the student's name as
                // its third argument.
                AdapterPorfolio adapterPorfolio = new AdapterPorfolio(this, studentSheets, students.get(i).getName());
                recyclerView.setAdapter(adapterPorfolio);

                llStudentsList.addView(recyclerView);

                // Read after addView so the params are the LinearLayout params of llStudentsList.
                LinearLayout.LayoutParams rvLayoutParams = (LinearLayout.LayoutParams)
                        recyclerView.getLayoutParams();
                rvLayoutParams.setMargins(0,20,0,20);
                recyclerView.setLayoutParams(rvLayoutParams);

                View view = new View(this);
                view.setBackgroundColor(Color.LTGRAY);
                llStudentsList.addView(view);

                LinearLayout.LayoutParams viewLayoutParams =
                        (LinearLayout.LayoutParams) view.getLayoutParams();

                // Same one-pixel full-width divider as in the albums tab.
                viewLayoutParams.height = 1;
                viewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                viewLayoutParams.setMargins(15,0,15,0);
                view.setLayoutParams(viewLayoutParams);
            }
        }
    }

    /**
     * Switches Application.getInstance().selectedClass to the class whose guid matches and
     * rebuilds all three tabs for it.
     */
    private void changeClass(String guid){
        // The loop has no break, so every class with a matching guid triggers its own assignment
        // and rebuild.
        for(int i = 0; i < Application.getInstance().classes.size(); i++) {
            if (Application.getInstance().classes.get(i).getGuid().equals(guid)) {
                AppLogger.info("encuentro la clase con guid: "+guid+" tiene "+Application.getInstance().classes.get(i).getStudents().size());
                // The selection must be stored before the rebuilds, since initModels,
                // initStudentsList, and the album queries all read selectedClass.
                Application.getInstance().selectedClass = Application.getInstance().classes.get(i);
                // initImagesList reloads the sheet models first; the student and album builders
                // then run their own per-item queries.
                initImagesList();
                initStudentsList();
                initAlbumList();
            }
        }
    }

    @Override
    public void avatarDownloaded() {}

    @Override
    public void albumUpdated() {
        initImagesList();
        initAlbumList();
        initStudentsList();
    }

    /**
     * Item decoration that pads every item equally on all four sides.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        /**
         * The offset is in pixels.
         */
        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Resolves a dimension resource to whole pixels with getDimensionPixelSize, then uses the
         * pixel constructor.
         */
        ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
