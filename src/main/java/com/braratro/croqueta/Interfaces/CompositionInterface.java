package com.braratro.croqueta.Interfaces;

import android.view.View;

/**
 * Passes the tapped view together with its category and guid.
 */
public interface CompositionInterface {
    public void onClick(View view, int category, String guid);
}
