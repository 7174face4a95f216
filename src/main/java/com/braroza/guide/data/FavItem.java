/*
 * Serializable record of a favourited game, holding its title, ids, thumbnail and URL along with
 * its saved FavData items.
 */
package com.braroza.guide.data;

import java.io.Serializable;
import java.util.List;

public class FavItem implements Serializable {

	private static final long serialVersionUID = -5651674231123762403L;
	public String title;
	public String gameId;
	public String gamePackage;
	public String gameThum;
	public String gameUrl;
	public List<FavData> items;
}
