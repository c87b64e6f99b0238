/*
 * Keeps the user's favourite categories as an ordered, comma-separated id string in preferences.
 * When the string is missing or empty, reads fall back to "1,17". Each read parses the string
 * again and resolves every id through CategoryTable, and saving writes the ids back in list order.
 */
package com.fenlezo.android.tuan800.config;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用分类：分类 id 按顺序以逗号分隔存在偏好里。没有存过时是分类页始终保留的美食(1)和电影(17)。
 */
public class CategoryFavorites {
	private static final String KEY = "favorite_categories";
	private static final String DEFAULT_IDS = "1,17";
	private static CategoryFavorites sInstance;

	/**
	 * Creates the instance on first use. The object holds no state of its own, so every call reads
	 * preferences afresh.
	 */
	public static CategoryFavorites getInstance() {
		if (sInstance == null) {
			sInstance = new CategoryFavorites();
		}
		return sInstance;
	}

	/** 新建的可修改列表；分类表里查不到的 id 跳过 */
	public List<Category> getFavoriteCategories() {
		String ids = PreferencesUtils.getString(KEY);
		List<Category> categories = new ArrayList<Category>();
		// An empty or missing preference uses the defaults. Saving an empty list stores "", which
		// then reads back as 1 and 17 again.
		for (String id : (StringUtil.isEmpty(ids) ? DEFAULT_IDS : ids).split(",")) {
			// Integer.parseInt throws NumberFormatException for any non-numeric piece, such as a
			// blank between two commas.
			Category category = CategoryTable.getInstance().getCategoryById(Integer.parseInt(id));
			if (category != null) {
				categories.add(category);
			}
		}
		return categories;
	}

	/** 常用分类里有同 id 的分类；null 不是常用分类 */
	public boolean isFavorite(Category category) {
		// Each call rebuilds the whole favourite list from preferences and the table, and then
		// compares by id.
		for (Category favorite : getFavoriteCategories()) {
			if (category != null && favorite.getId() == category.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the ids in list order with no separator before the first. For example, ids 1, 17 and 5
	 * give "1,17,5", and duplicate ids are written as they come.
	 */
	public void saveFavoriteCategories(List<Category> categories) {
		StringBuilder ids = new StringBuilder();
		for (Category category : categories) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(category.getId());
		}
		PreferencesUtils.putString(KEY, ids.toString());
	}
}
