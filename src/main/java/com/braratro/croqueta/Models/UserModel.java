/*
 * Declares four private string fields and an empty constructor that leaves them null.
 */
package com.braratro.croqueta.Models;

public class UserModel {

    private String guid;
    private String name;
    private String avatar;
    private String username;


    public UserModel() {
    }
}
