package com.braroza.guide.data;

import java.io.Serializable;

/**
 * A game in the strategy grids. Saved under its id (SerializableUtils) when its page opens, so
 * the page can read the game back.
 */
public class GameData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String label;
	private String type;
	private String packageName;
	private String iconPath;
	private String url;
	private boolean hasStrategy;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isHasStrategy() {
		return hasStrategy;
	}

	public void setHasStrategy(boolean hasStrategy) {
		this.hasStrategy = hasStrategy;
	}
}
