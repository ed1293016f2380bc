/*
 * Holds a student's guid, name, avatar URL, avatar version and path, birthdate and timestamps, all
 * fixed at construction. It implements Parcelable so a student can be passed between Android
 * components. writeToParcel and the private Parcel constructor must agree on field order and
 * types, and equals compares students by guid alone.
 */
package com.braratro.croqueta.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentModel implements Parcelable{

    private String guid;
    private String name;
    private String avatarUrl;
    private int avatarVersion;
    private String avatarPath;
    private String birthdate;
    private String created_at;
    private String modified_at;

    public StudentModel(String guid, String name, String avatarUrl, int avatarVersion, String avatarPath, String birthdate, String created_at, String modified_at) {
        this.guid = guid;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.avatarVersion = avatarVersion;
        this.avatarPath = avatarPath;
        this.birthdate = birthdate;
        this.created_at = created_at;
        this.modified_at = modified_at;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public int getAvatarVersion() {
        return avatarVersion;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getModified_at() {
        return modified_at;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    //***************************** PARCELABLE *******************//
    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Seven strings plus one int in fourth position; the Parcel constructor must read them in
        // this exact sequence, using readInt for avatarVersion, or every later field is misread.
        out.writeString(guid);
        out.writeString(name);
        out.writeString(avatarUrl);
        out.writeInt(avatarVersion);
        out.writeString(avatarPath);
        out.writeString(birthdate);
        out.writeString(created_at);
        out.writeString(modified_at);
    }

    public static final Creator<StudentModel> CREATOR = new Creator<StudentModel>() {
        @Override
        public StudentModel createFromParcel(Parcel in) {
            return new StudentModel(in);
        }

        @Override
        public StudentModel[] newArray(int size) {
            return new StudentModel[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; changing one without the other breaks unparcelling.
     */
    private StudentModel(Parcel in) {
        guid = in.readString();
        name = in.readString();
        avatarUrl = in.readString();
        avatarVersion = in.readInt();
        avatarPath = in.readString();
        birthdate = in.readString();
        created_at = in.readString();
        modified_at = in.readString();
    }

    /**
     * Two students match when their guids are equal, whatever the other fields hold; a null
     * argument or a null guid on this instance throws NullPointerException.
     */
    public boolean equals(StudentModel student) {
        return this.getGuid().equals(student.getGuid());
    }
}
