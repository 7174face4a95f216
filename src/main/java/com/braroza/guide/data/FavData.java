package com.braroza.guide.data;

import java.io.Serializable;

/**
 * One favourite strategy page of a game (an entry of FavItem.items). Two entries are equal when
 * they name the same page of the same game.
 */
public class FavData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String gameId;
	public String url;
	public String title;
	public String thumb;
	/** Passed on as the page's "isList" extra. */
	public String strategyType;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FavData)) {
			return false;
		}
		FavData other = (FavData) o;
		return eq(gameId, other.gameId) && eq(url, other.url);
	}

	@Override
	public int hashCode() {
		return (gameId == null ? 0 : gameId.hashCode()) * 31 + (url == null ? 0 : url.hashCode());
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
