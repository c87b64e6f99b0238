/*
 * Static helpers that return a view's edges, shifted by its translation when
 * MenuDrawer.USE_TRANSLATIONS is set, so callers see where the view is drawn.
 */
package com.fenlezo.android.tuan800.widget.menudrawer;

import android.view.View;

final class ViewHelper {
	
	private ViewHelper() {
	}

	public static int getLeft(View view) {
		// The int cast truncates toward zero, so a left of 100 with translationX -20.5 gives 79.
		return (MenuDrawer.USE_TRANSLATIONS) ? (int) (view.getLeft() + view.getTranslationX()) : view.getLeft();
	}
	
	public static int getTop(View view) {
		return (MenuDrawer.USE_TRANSLATIONS) ? (int) (view.getTop() + view.getTranslationY()) : view.getTop();
	}
	
	public static int getRight(View view) {
		return (MenuDrawer.USE_TRANSLATIONS) ? (int) (view.getRight() + view.getTranslationX()) : view.getRight();
	}
	
	public static int getBottom(View view) {
		return (MenuDrawer.USE_TRANSLATIONS) ? (int) (view.getBottom() + view.getTranslationY()) : view.getBottom();
	}

}
