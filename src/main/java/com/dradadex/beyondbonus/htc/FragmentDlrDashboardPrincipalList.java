/*
 * Supplies FragmentMenuList with Content.MENU_ASC_DASHBOARD_PRINCIPAL when thisUserRole2 is
 * ASSOCIATE, otherwise Content.MENU_DLR_DASHBOARD_PRINCIPAL.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDlrDashboardPrincipalList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return (BaseActivity.thisUserRole2 == BaseActivity.UserRoles.ASSOCIATE
				? Content.MENU_ASC_DASHBOARD_PRINCIPAL : Content.MENU_DLR_DASHBOARD_PRINCIPAL);
	}
}
