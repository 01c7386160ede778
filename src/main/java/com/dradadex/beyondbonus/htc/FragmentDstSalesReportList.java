/*
 * Supplies FragmentMenuList with Content.MENU_DST_SALES_REPORT as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDstSalesReportList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_DST_SALES_REPORT;
	}
}
