/*
 * Supplies FragmentMenuList with Content.MENU_ASC_PRINCIPAL when thisUserRole2 is ASSOCIATE,
 * otherwise Content.MENU_DLR_PRINCIPAL.
 */
package com.dradadex.beyondbonus.htc;

import java.util.List;

public class FragmentDlrPrincipalList extends FragmentMenuList {
	@Override
	protected List<Content.Item> getMenu() {
		return (BaseActivity.thisUserRole2 == BaseActivity.UserRoles.ASSOCIATE
				? Content.MENU_ASC_PRINCIPAL : Content.MENU_DLR_PRINCIPAL);
	}
}
