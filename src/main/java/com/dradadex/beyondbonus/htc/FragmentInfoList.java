/*
 * Supplies FragmentMenuList with Content.MENU_INFO as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentInfoList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_INFO;
	}
}
