/*
 * Supplies FragmentMenuList with Content.MENU_PCP_DASHBOARD as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentPcpDashboardList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_PCP_DASHBOARD;
	}
}
