/*
 * Callback contract with one method signalling that an avatar has been updated.
 */
package com.braratro.croqueta.Interfaces;

public interface UserInterface {
    public void avatarUpdated();
}
