/*
 * Lets the user pick a class and then some of its students, and hands the picked students back to
 * the caller through the shared Application instance. onCreate binds the views, sets fonts, wires
 * the listeners in initViews and then fills the class list and student grid in
 * initClassAndStudentsList. The student adapter reports taps through studentSelected and
 * studentUnselected, which keep selectedStudents in step with the grid. Choosing another class
 * from the list clears that selection. Tapping confirm stores selectedStudents in
 * Application.selectedStudentsToSave and finishes with RESULT_OK.
 */
package com.braratro.croqueta.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braratro.croqueta.Adapters.AdapterClass;
import com.braratro.croqueta.Adapters.AdapterStudentMultiSelector;
import com.braratro.croqueta.Configuration;
import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.Interfaces.StudentSelectorInterface;
import com.braratro.croqueta.Models.StudentModel;
import com.braratro.croqueta.R;
import com.braratro.croqueta.Resources;
import com.braratro.croqueta.Tools;
import com.braratro.croqueta.Utils.Application;

import java.util.ArrayList;

/**
 * Implements StudentSelectorInterface so that the multi-selector adapter can report each student
 * tap back to this screen.
 */
public class PorfolioStudentsToSaveActivity extends BaseActivity implements StudentSelectorInterface {

    @BindView(R.id.tv_select_students)
    TextView tvSelectStudents;

    @BindView(R.id.tv_confirm_selected_students)
    TextView tvConfirm;

    @BindView(R.id.ll_porfolio_to_save_class_selector)
    LinearLayout llClassSelector;

    @BindView(R.id.tv_porfolio_to_save_class_selector)
    TextView tvClassSelector;

    @BindView(R.id.ll_all_class_selector)
    LinearLayout llAllStudents;

    @BindView(R.id.cb_all_students)
    CheckBox cbAllStudents;

    @BindView(R.id.tv_all_class)
    TextView tvAllStudents;

    @BindView(R.id.rv_porfolio_class_students)
    AutofitRecyclerView rvStudents;

    @BindView(R.id.ll_porfolio_class_selector_container_to_save)
    LinearLayout llClases;

    @BindView(R.id.lv_porfolio_class_selector_to_save)
    ListView lvClasses;

    /**
     * Created once in initClassAndStudentsList; changeClass reloads its data through refreshEvents
     * instead of replacing it.
     */
    private AdapterStudentMultiSelector adapterStudent;
    /**
     * Students picked in the current class, with no repeated guid thanks to studentSelected; on
     * confirm this list object itself, not a copy, is what Application receives.
     */
    private ArrayList<StudentModel> selectedStudents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources.setRotation(this);
        setContentView(R.layout.activity_porfolio_students_to_save);
        Tools.changeStatusBarColor(ContextCompat.getColor(this, R.color.blue_porfolio), this);
        // Binding must come before setFonts and initViews, which read the bound view fields.
        ButterKnife.bind(this);
        setFonts();
        initViews();
        initClassAndStudentsList();
    }

    private void setFonts() {
        tvSelectStudents.setTypeface(Configuration.RobotoSlabBold);
        tvConfirm.setTypeface(Configuration.RobotoSlabBold);
        tvClassSelector.setTypeface(Configuration.typeDog);
        tvAllStudents.setTypeface(Configuration.typeDog);
    }

    private void initViews() {

        // The label falls back to the first class when none is selected; with no classes it keeps
        // whatever text the layout gives it.
        if (Application.getInstance().selectedClass != null) {
            tvClassSelector.setText(Application.getInstance().selectedClass.getName());
        } else if (Application.getInstance().classes != null && Application.getInstance().classes.size() > 0) {
            tvClassSelector.setText(Application.getInstance().classes.get(0).getName());
        }

        llClassSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llClases.setVisibility(View.VISIBLE);
            }
        });

        // Position i indexes Application.classes, the same list given to AdapterClass, so the
        // label reads it directly, while changeClass looks the class up by the guid string held in
        // the tapped row's tag.
        lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tvClassSelector.setText(Application.getInstance().classes.get(i).getName());
                llClases.setVisibility(View.GONE);
                changeClass(view.getTag().toString());
            }
        });

        // Tapping the row flips the checkbox, and setChecked also fires the checkbox listener
        // below whenever the state actually changes.
        llAllStudents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbAllStudents.isChecked()) {
                    cbAllStudents.setChecked(false);
                    unselectAllStudents();
                } else {
                    cbAllStudents.setChecked(true);
                    selectAllStudents();
                }
            }
        });

        cbAllStudents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectAllStudents();
                } else {
                    unselectAllStudents();
                }
            }
        });

        // The list reference is stored in Application so SavePorfolioActivity can read it in
        // onActivityResult; the returned Intent carries no extras.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.getInstance().selectedStudentsToSave == null) {
                    Application.getInstance().selectedStudentsToSave = new ArrayList<>();
                }
                Application.getInstance().selectedStudentsToSave = selectedStudents;

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    private void initClassAndStudentsList() {

        selectedStudents = new ArrayList<>();

        // With no class selected yet, the first class becomes the selected one in Application as
        // well; this reads the size of Application.classes, so that list must be non-null here.
        if (Application.getInstance().selectedClass == null && Application.getInstance().classes.size() > 0) {
            Application.getInstance().selectedClass = Application.getInstance().classes.get(0);
        }

        AdapterClass adapter = new AdapterClass(this, Application.getInstance().classes);
        lvClasses.setAdapter(adapter);

        // With no class at all, the grid starts on an empty list, so the adapter is never built on
        // null.
        if (Application.getInstance().selectedClass != null) {
            adapterStudent = new AdapterStudentMultiSelector(this,
                    Application.getInstance().selectedClass.getStudents(), this);
        } else {
            adapterStudent = new AdapterStudentMultiSelector(this, new ArrayList<>(), this);
        }

        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.activity_vertical_margin);
        rvStudents.addItemDecoration(itemDecoration);
        rvStudents.setAdapter(adapterStudent);
        rvStudents.setHasFixedSize(true);
    }

    /**
     * Finds the class whose guid matches the tapped row, loads its students into the adapter,
     * makes it the selected class and drops every earlier selection both here and in the adapter.
     * For example, with classes A and B and the guid of B, only B's index matches, so the grid
     * shows B's students with nothing ticked and the all-students box unchecked.
     */
    private void changeClass(String guid) {
        for (int i = 0; i < Application.getInstance().classes.size(); i++) {
            if (Application.getInstance().classes.get(i).getGuid().equals(guid)) {
                adapterStudent.refreshEvents(Application.getInstance().classes.get(i).getStudents());
                Application.getInstance().selectedClass = Application.getInstance().classes.get(i);
                selectedStudents.clear();
                adapterStudent.cleanSelections();
                unselectAllStudents();
                cbAllStudents.setChecked(false);
            }
        }
    }

    /**
     * Only the row views the RecyclerView currently has attached are retagged;
     * notifyDataSetChanged then asks the adapter to rebind the rows.
     */
    private void unselectAllStudents() {

        // The first child of each row carries the selection state in its tag
        for (int i = 0; i < rvStudents.getChildCount(); i++) {
            ConstraintLayout row = (ConstraintLayout) rvStudents.getChildAt(i);
            LinearLayout checkbox = (LinearLayout) row.getChildAt(0);
            checkbox.setTag("unactive");
        }

        selectedStudents.clear();
        adapterStudent.notifyDataSetChanged();
    }

    /**
     * selectedStudents is emptied before each attached row is marked active, so entries come back
     * only through studentSelected calls.
     */
    private void selectAllStudents() {
        selectedStudents.clear();
        for (int i = 0; i < rvStudents.getChildCount(); i++) {
            ConstraintLayout row = (ConstraintLayout) rvStudents.getChildAt(i);
            LinearLayout checkbox = (LinearLayout) row.getChildAt(0);
            checkbox.setTag("active");
        }
        adapterStudent.notifyDataSetChanged();
    }

    @Override
    public void studentSelected(StudentModel student) {

        // Matching is by guid, so a second object with the same guid is not added; selecting guid
        // X twice leaves one entry.
        boolean alreadyExists = false;

        for (int i = 0; i < selectedStudents.size(); i++) {
            if (selectedStudents.get(i).getGuid().equals(student.getGuid())) {
                alreadyExists = true;
            }
        }

        if (!alreadyExists) {
            selectedStudents.add(student);
        }
    }

    @Override
    public void studentUnselected(StudentModel student) {
        // Removes the entry whose guid matches the unselected student.
        for (int i = 0; i < selectedStudents.size(); i++) {
            if (selectedStudents.get(i).getGuid().equals(student.getGuid())) {
                selectedStudents.remove(i);
            }
        }
    }

    /**
     * Gives every item the same padding on all four sides, so two neighbouring items end up
     * separated by twice the offset; a 16 px dimension gives a 32 px gap.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Resolves a dimension resource id to whole pixels for the device density.
         */
        ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
