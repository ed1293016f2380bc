/*
 * Shows a student's portfolio: the avatar, name, total number of captures and three horizontal
 * lists of sheets grouped as this week, last week and this month. onCreate reads the "type" and
 * transition extras. initModels then loads the student from the intent, stores it as Application's
 * selectedStudent and asks StudentController for all sheets and for the three groups. initViews
 * then builds the lists and loads the avatar. The enter transition is postponed until the avatar
 * load finishes, whether it succeeds or fails, and the camera icon opens ScanActivity.
 */
package com.braratro.croqueta.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterPorfolio;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.StudentController;
import com.braratro.croqueta.Models.SheetModel;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;
import com.braratro.croqueta.Utils.AppLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PorfolioStudentDetailActivity extends BaseActivity {

    @BindView(R.id.iv_back_from_porfolio_student_detail)
    ImageView ivBack;
    @BindView(R.id.iv_background_back_from_porfolio_student_detail)
    ImageView ivBackgroundBack;
    @BindView(R.id.iv_student_detail_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_porfolio_student_detail_name)
    TextView tvTitle;
    @BindView(R.id.tv_pictures_number)
    TextView tvCapturesNumber;
    @BindView(R.id.iv_student_add_porfolio)
    ImageView ivOpenCamera;
    @BindView(R.id.rv_this_week)
    RecyclerView rvThisWeek;
    @BindView(R.id.rv_last_week)
    RecyclerView rvLastWeek;
    @BindView(R.id.rv_this_month)
    RecyclerView rvThisMonth;


    private StudentModel student;
    private StudentController controller;
    /**
     * True only when the "type" extra equals "album"; passed on to the controller's getAllSheets.
     */
    private boolean onlyAlbumSheets;
    /**
     * Every loaded sheet; the three lists below are derived from it by the controller.
     */
    private ArrayList<SheetModel> allSheets;
    private ArrayList<SheetModel> sheetsThisWeek;
    private ArrayList<SheetModel> sheetsLastWeek;
    private ArrayList<SheetModel> sheetsThisMonth;
    /**
     * Shared-element transition name received from the caller and set on the avatar so the
     * entering transition can match it.
     */
    private String imageTransitionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_porfolio_student_detail);
        // Holds the enter transition until the avatar is loaded; both Picasso callbacks in
        // initViews release it, so every path through that load must call
        // supportStartPostponedEnterTransition or the screen would not finish entering.
        supportPostponeEnterTransition();
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio), this);
        ButterKnife.bind(this);
        Intent intent = getIntent();

        // getStringExtra returns null when the extra is missing, and the resulting exception is
        // caught, so a missing "type" gives false just as "all" or any other value would.
        try {
            onlyAlbumSheets = intent.getStringExtra("type").equals("album");
        } catch (Exception ex) {
            onlyAlbumSheets = false;
        }
        imageTransitionName = getIntent().getExtras().getString("transition_porfolio");


        // initModels must run first: initViews reads selectedStudent and the sheet lists it fills.
        initModels();
        initViews();
        setFonts();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();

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
        ivOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PorfolioStudentDetailActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        tvTitle.setText(Application.getInstance().selectedStudent.getName());
        ivAvatar.setTransitionName(imageTransitionName);
        // When the avatar file is missing, the placeholder drawable itself is loaded so that a
        // callback, and with it the postponed transition, still runs.
        final File avatarFile = new File(Application.getInstance().selectedStudent.getAvatarPath());
        if (avatarFile.exists()) {
            Picasso.get()
                    .load(avatarFile)
                    .placeholder(R.drawable.avatar_unknown)
                    .into(ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            supportStartPostponedEnterTransition();
                        }

                        @Override
                        public void onError(Exception e) {
                            supportStartPostponedEnterTransition();
                        }
                    });

        } else {
            Picasso.get()
                    .load(R.drawable.avatar_unknown)
                    .placeholder(R.drawable.avatar_unknown)
                    .into(ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                            supportStartPostponedEnterTransition();
                        }

                        @Override
                        public void onError(Exception e) {
                            supportStartPostponedEnterTransition();
                        }
                    });
        }

        // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvThisWeek.setLayoutManager(layoutManager);
        AdapterPorfolio adapterPorfolio = new AdapterPorfolio(this, sheetsThisWeek, Application.getInstance().selectedStudent.getName());
        rvThisWeek.setAdapter(adapterPorfolio);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvLastWeek.setLayoutManager(layoutManager2);
        AdapterPorfolio adapterPorfolio2 = new AdapterPorfolio(this, sheetsLastWeek, Application.getInstance().selectedStudent.getName());
        rvLastWeek.setAdapter(adapterPorfolio2);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvThisMonth.setLayoutManager(layoutManager3);
        AdapterPorfolio adapterPorfolio3 = new AdapterPorfolio(this, sheetsThisMonth, Application.getInstance().selectedStudent.getName());
        rvThisMonth.setAdapter(adapterPorfolio3);

        // The count is the size of the loaded list, regardless of how its sheets fall into the
        // three groups; five loaded sheets show "5 capturas".
        tvCapturesNumber.setText(allSheets.size() + " capturas");
    }

    private void initModels() {
        // The "student" parcelable is needed: getGuid below throws if it is absent.
        student = getIntent().getParcelableExtra("student");
        controller = new StudentController(this);

        // Published as the app-wide selection so initViews, and any code reading Application's
        // selectedStudent, sees this student.
        Application.getInstance().selectedStudent = student;
        allSheets = controller.getAllSheets(student.getGuid(), onlyAlbumSheets);
        AppLogger.info("all sheets size: " + allSheets.size());
        // The three groups are computed from the already loaded list rather than queried again.
        sheetsThisWeek = controller.getStudentSheetsThisWeek(allSheets);
        sheetsLastWeek = controller.getStudentSheetLastWeek(allSheets);
        sheetsThisMonth = controller.getStudentSheetsThisMonth(allSheets);
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
        tvCapturesNumber.setTypeface(Configuration.RobotoSlabBold);
    }
}
