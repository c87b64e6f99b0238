package com.mapbar.android.maps;

/**
 * Stand-in for the Mapbar map SDK (a renderer, not served): something a MapView keeps in its
 * overlay list. Nothing is drawn.
 */
public abstract class Overlay {
}
