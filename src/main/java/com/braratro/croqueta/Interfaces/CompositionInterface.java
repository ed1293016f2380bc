package com.braratro.croqueta.Interfaces;

import android.view.View;

/**
 * Passes the tapped view together with its row position and action key.
 */
public interface CompositionInterface {
    public void onClick(View view, int position, String action);
}
