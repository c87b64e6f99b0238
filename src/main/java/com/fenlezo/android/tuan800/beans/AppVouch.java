/*
 * Carries one recommended app for the download list. It holds names, package, icon URL, size and
 * version as text, a point count and a link. DownloadAppActivity reads the link when a row is
 * tapped and opens it with an ACTION_VIEW intent. Accessor names keep the underscores of the
 * fields.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 推荐下载的应用
 */
public class AppVouch {

	private String id;
	private String app_id;
	private String description;
	private String display_name;
	/**
	 * DownloadAppActivity passes this value straight to Uri.parse on a tap. Nothing here checks it
	 * or fills in a default.
	 */
	private String link;
	private String package_name;
	private String pic;
	/**
	 * Size and version stay as text and are never parsed into numbers here.
	 */
	private String pkg_size;
	private String pkg_version;
	/**
	 * This is the only numeric field, and it stays 0 until setPoint is called.
	 */
	private int point;
	private String resource_uri;

	public void setId(String id) {
		this.id = id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPkg_size() {
		return pkg_size;
	}

	public void setPkg_size(String pkg_size) {
		this.pkg_size = pkg_size;
	}

	public String getPkg_version() {
		return pkg_version;
	}

	public void setPkg_version(String pkg_version) {
		this.pkg_version = pkg_version;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setResource_uri(String resource_uri) {
		this.resource_uri = resource_uri;
	}
}
