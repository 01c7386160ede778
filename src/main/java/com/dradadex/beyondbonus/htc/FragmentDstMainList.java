/*
 * Supplies FragmentMenuList with Content.MENU_DST_MAIN as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDstMainList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_DST_MAIN;
	}
}
