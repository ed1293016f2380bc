package com.braratro.croqueta.Models;

/**
 * One finger stroke of the sheet editor. PorfolioDetailEditActivity only keeps lists of them
 * (paths, pencilPaths, markerPaths, eraserPaths) and never builds or reads one, so it has no
 * members yet.
 */
public class FingerPathModel {
}
