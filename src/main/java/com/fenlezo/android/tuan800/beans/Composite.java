/*
 * Groups search terms, advertisements, hot topics, hot searches, a tips map and a recommend flag
 * as public fields of one result.
 */
package com.fenlezo.android.tuan800.beans;

import java.util.List;
import java.util.Map;

public class Composite {
	public String[] searchArray;
	public List<Advertisement> advertisementList;
	public List<HotTopic> hotTopicList;
	public List<HotTops> hotTopsList;
	public String compositeString;
	public String searchOrderRule;
	public Map<String,String> tips;
	public boolean recommend; 
}
