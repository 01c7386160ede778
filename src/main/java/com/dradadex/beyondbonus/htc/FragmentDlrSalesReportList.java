/*
 * Supplies FragmentMenuList with Content.MENU_DLR_SALES_REPORT as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDlrSalesReportList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_DLR_SALES_REPORT;
	}
}
