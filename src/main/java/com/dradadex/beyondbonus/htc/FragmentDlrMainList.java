/*
 * Supplies FragmentMenuList with Content.MENU_DLR_MAIN as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDlrMainList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_DLR_MAIN;
	}
}
