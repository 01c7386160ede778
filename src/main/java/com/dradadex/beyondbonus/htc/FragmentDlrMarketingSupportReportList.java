/*
 * Supplies FragmentMenuList with Content.MENU_DLR_MARKETING_SUPPORT_REPORT as its menu.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDlrMarketingSupportReportList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return Content.MENU_DLR_MARKETING_SUPPORT_REPORT;
	}
}
