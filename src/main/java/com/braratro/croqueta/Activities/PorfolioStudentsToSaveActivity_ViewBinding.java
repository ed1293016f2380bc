/*
 * Links each view field of PorfolioStudentsToSaveActivity to its layout view by id, and clears
 * those fields again on unbind. The one-argument constructor searches the activity window's decor
 * view, so it only finds the views once setContentView has run. Each lookup fails if a view is
 * missing or of another type, naming the field in the message.
 */
package com.braratro.croqueta.Activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braratro.croqueta.CustomViews.AutofitRecyclerView;
import com.braratro.croqueta.R;

public class PorfolioStudentsToSaveActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null value marks the bindings as already cleared.
     */
    private PorfolioStudentsToSaveActivity target;

    public PorfolioStudentsToSaveActivity_ViewBinding(PorfolioStudentsToSaveActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The source can be any view tree holding these ids, and each result is checked against the
     * declared type, such as AutofitRecyclerView for rvStudents.
     */
    public PorfolioStudentsToSaveActivity_ViewBinding(PorfolioStudentsToSaveActivity target, View source) {
        this.target = target;

        target.tvSelectStudents = Utils.findRequiredViewAsType(source, R.id.tv_select_students, "field 'tvSelectStudents'", TextView.class);
        target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm_selected_students, "field 'tvConfirm'", TextView.class);
        target.llClassSelector = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_to_save_class_selector, "field 'llClassSelector'", LinearLayout.class);
        target.tvClassSelector = Utils.findRequiredViewAsType(source, R.id.tv_porfolio_to_save_class_selector, "field 'tvClassSelector'", TextView.class);
        target.llAllStudents = Utils.findRequiredViewAsType(source, R.id.ll_all_class_selector, "field 'llAllStudents'", LinearLayout.class);
        target.cbAllStudents = Utils.findRequiredViewAsType(source, R.id.cb_all_students, "field 'cbAllStudents'", CheckBox.class);
        target.tvAllStudents = Utils.findRequiredViewAsType(source, R.id.tv_all_class, "field 'tvAllStudents'", TextView.class);
        target.rvStudents = Utils.findRequiredViewAsType(source, R.id.rv_porfolio_class_students, "field 'rvStudents'", AutofitRecyclerView.class);
        target.llClases = Utils.findRequiredViewAsType(source, R.id.ll_porfolio_class_selector_container_to_save, "field 'llClases'", LinearLayout.class);
        target.lvClasses = Utils.findRequiredViewAsType(source, R.id.lv_porfolio_class_selector_to_save, "field 'lvClasses'", ListView.class);
    }

    @Override
    public void unbind() {
        PorfolioStudentsToSaveActivity target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling each field drops the activity's references to its views once the bindings are
        // cleared.
        target.tvSelectStudents = null;
        target.tvConfirm = null;
        target.llClassSelector = null;
        target.tvClassSelector = null;
        target.llAllStudents = null;
        target.cbAllStudents = null;
        target.tvAllStudents = null;
        target.rvStudents = null;
        target.llClases = null;
        target.lvClasses = null;
    }
}
