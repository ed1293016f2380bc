/*
 * Shows, for the currently selected album, the students of the selected class for whom the student
 * controller reports an album. Each student appears as a card in a RecyclerView. onCreate sets the
 * layout, binds the views, colors the status bar, builds the controller and then builds the list.
 * The album and the class are read from the shared Application instance, so both must be set
 * before this screen starts. The two back images both go back, and the add image opens
 * ScanActivity.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterStudentForAlbum;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.Controllers.StudentController;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;

import java.util.ArrayList;

public class PorfolioAlbumStudentsActivity extends BaseActivity {
    @BindView(R.id.iv_background_back_from_porfolio_album_students)
    ImageView ivBackgroundBack;
    @BindView(R.id.iv_back_from_porfolio_album_students)
    ImageView ivBack;
    @BindView(R.id.tv_porfolio_title_album_students)
    TextView tvTitle;
    @BindView(R.id.iv_add_porfolio_album_students)
    ImageView ivNewSheet;
    @BindView(R.id.rv_porfolio_album_students)
    RecyclerView rvStudents;

    //controller
    private StudentController controller;

    /**
     * Created in initViews() from the filtered student list. It is held so that it stays attached
     * to rvStudents.
     */
    private AdapterStudentForAlbum adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The layout must be inflated before ButterKnife.bind finds views.
        // Binding must run before setFonts and initViews, which touch the bound fields. The
        // controller must exist before initViews, which calls it.
        Resources.setRotation(this);
        setContentView(R.layout.activity_porfolio_album_students);
        ButterKnife.bind(this);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio), this);
        controller = new StudentController(PorfolioAlbumStudentsActivity.this);
        setFonts();
        try {
            Bundle extras = getIntent().getExtras();
            extras.getString("transition_porfolio");
        } catch (Exception exc) {

        }
        initViews();
    }

    private void setFonts() {
        tvTitle.setTypeface(Configuration.typeDog);
    }

    /**
     * The title comes from the selected album. A null selectedAlbum or selectedClass on
     * Application would throw NullPointerException here.
     */
    private void initViews() {
        tvTitle.setText(Application.getInstance().selectedAlbum.getName());
        ArrayList<StudentModel> students = new ArrayList<>();
        // Keeps only those students whose guid makes StudentHaveAlbum return true, in class order.
        // If none match, the list shows empty and the buttons still work.
        for (int i = 0; i < Application.getInstance().selectedClass.getStudents().size(); i++) {
            if (controller.StudentHaveAlbum(Application.getInstance().selectedClass.getStudents().get(i).getGuid())) {
                students.add(Application.getInstance().selectedClass.getStudents().get(i));
            }
        }

        adapter = new AdapterStudentForAlbum(this, students);
        // The decoration pads every side of each item by the same margin, so neighbours end up
        // twice that far apart. For example, with a 16px margin, cards sit 32px apart and 16px
        // from the edges.
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.activity_vertical_margin);
        rvStudents.addItemDecoration(itemOffsetDecoration);
        rvStudents.setAdapter(adapter);
        // False because the adapter is given an already filtered list and the item sizes are not
        // declared fixed.
        rvStudents.setHasFixedSize(false);

        // The small back icon and its larger background image both go back, so a tap on either one
        // leaves the screen.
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

        // Opens the scan screen without extras and without expecting a result.
        ivNewSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PorfolioAlbumStudentsActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Gives every item the same inset on all four sides. The inset is fixed in pixels when the
     * decoration is built.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Turns a dimension resource into whole pixels for the current screen density. The value
         * is read once, so a configuration change needs a new decoration.
         */
        ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever the superclass placed in outRect, so all four offsets always equal
            // mItemOffset.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
