/*
 * Callback that receives the student model each time a student is selected or unselected.
 */
package com.braratro.croqueta.Interfaces;

import com.braratro.croqueta.Models.StudentModel;

public interface StudentSelectorInterface {
    public void studentSelected(StudentModel student);
    public void studentUnselected(StudentModel student);
}
