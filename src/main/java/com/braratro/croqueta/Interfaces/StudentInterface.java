/*
 * Callback with two signals: an avatar has finished downloading, and an album was updated.
 */
package com.braratro.croqueta.Interfaces;

public interface StudentInterface {
    public void avatarDownloaded();
    public void albumUpdated();
}
