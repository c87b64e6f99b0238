/*
 * Declares one method that returns a title for a position.
 */
package com.fenlezo.android.tuan800.widget.pageindicator;

public interface TitleProvider {

	public String getTitle(int position);

}
