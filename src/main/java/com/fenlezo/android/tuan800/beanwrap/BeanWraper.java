package com.fenlezo.android.tuan800.beanwrap;

import com.fenlezo.android.tuan800.beans.Shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listview 上面绑定的数据。 用该对象包装。 页数的概念进行递增时，列表可以跟着增加。
 * 并保留所有加载过的数据 以及当前页的数据和分页信息
 * 
 * @param <T>
 */
public class BeanWraper<T> {
	/** 所有数据 */
	public List<T> allBeans = new ArrayList<T>();
	/** 当前页数据 */
	public List<T> currentBeans;
	/** 是否有下一页 */
	public boolean hasNext;
	/** 总共条数 */
	public int count;
	/** 地理位置距离 默认0 */
	public double distance;
	/** 数据类型 */
	public int type;
	/** hashMap 表格 默认 null */
	public Map<Integer, Integer> tempMapData;
	/** 当前0 正常 */
	public int status;
	
	/**
	 * Overwritten from every parsed page in PageListRequest, so it holds the latest page's value.
	 * Only allBeans accumulates across pages.
	 */
	public Shop shop;

}
