/*
 * Holds one class record with its identifiers, status, avatar number, timestamps and student list,
 * all set once through the constructor and only read afterwards.
 */
package com.braratro.croqueta.Models;

import java.util.ArrayList;

public class ClassModel {

    private int isActive;
    private String guid;
    private String name;
    private String status;
    private int avatar;
    private String created_at;
    private String modified_at;
    private ArrayList<StudentModel> students;
    private int commit;

    /**
     * Takes every field positionally, so callers must pass the nine arguments in this exact order;
     * the students list is stored as given.
     */
    public ClassModel(int isActive, String guid, String name, String status, int avatar, String created_at, String modified_at, ArrayList<StudentModel> students, int commit) {
        this.isActive = isActive;
        this.guid = guid;
        this.name = name;
        this.status = status;
        this.avatar = avatar;
        this.created_at = created_at;
        this.modified_at = modified_at;
        this.students = students;
        this.commit = commit;
    }

    public int getIsActive() {
        return isActive;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getModified_at() {
        return modified_at;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing students through it
     * changes this model.
     */
    public ArrayList<StudentModel> getStudents() {
        return students;
    }

    public int getCommit() {
        return commit;
    }
}
