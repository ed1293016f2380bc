/*
 * Callback contract: one method receives a detected smile count, another signals that smiles were
 * updated.
 */
package com.braratro.croqueta.Interfaces;

public interface SmileInterface {
    void smilesDetected(int smiles);
    void smilesUpdated();
}
