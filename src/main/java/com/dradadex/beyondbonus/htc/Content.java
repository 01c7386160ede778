/*
 * Builds a fixed set of navigation menus as static lists of Item objects, and indexes every added
 * item by its id in one shared map. Constructing a Content stores the given context's Resources in
 * a static field and then runs init. Because of the static inited flag, init fills the lists only
 * on the first construction in the process. Each add helper appends to one list and puts the same
 * Item instance into ITEM_MAP, so a change made through the map, such as hide or setName, is also
 * seen through the list. At least one Content must be constructed before any list or the map is
 * read, since they start empty.
 */
package com.dradadex.beyondbonus.htc;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class for generating menu content.
 */
public class Content {

    /**
     * Guards init so the lists are filled once per process. It is static and public, so every
     * later Content instance skips filling; setting it back to false without clearing the lists
     * would append every item a second time.
     */
    public static boolean inited = false;

    /**
     * Info menu items use ids starting with g, and sub-entries extend their parent's id, e.g.
     * g88.1 and g88.2 under g88.
     */
    public static List<Item> MENU_INFO = new ArrayList<Item>();

    /**
     * Lists in this group hold the a-prefixed items, and each deeper list reuses its parent's id
     * as a dotted prefix: the entries under a2 are a2.1 to a2.4, and the entries under a2.1 are
     * a2.1.1 and a2.1.2.
     */
    public static List<Item> MENU_PCP_MAIN = new ArrayList<Item>();
    public static List<Item> MENU_PCP_DASHBOARD = new ArrayList<Item>();
    public static List<Item> MENU_PCP_SALES_REPORT = new ArrayList<Item>();
    public static List<Item> MENU_PCP_SALES_REPORT_BY_DISTRIBUTOR = new ArrayList<Item>();
    public static List<Item> MENU_PCP_SALES_REPORT_BY_DEALER = new ArrayList<Item>();
    public static List<Item> MENU_PCP_MARKETING_SUPPORT_REPORT = new ArrayList<Item>();
    public static List<Item> MENU_PCP_MARKETING_SUPPORT_MANAGEMENT = new ArrayList<Item>();

    public static List<Item> MENU_DST_MAIN = new ArrayList<Item>();
    public static List<Item> MENU_DST_DASHBOARD = new ArrayList<Item>();
    public static List<Item> MENU_DST_SALES_REPORT = new ArrayList<Item>();

    /**
     * These hold the c-prefixed items. MENU_DLR_PRINCIPAL holds c2.1 to c2.6, and the lists
     * declared after it hold the children of c2.2 through c2.6 in that order.
     */
    public static List<Item> MENU_DLR_MAIN = new ArrayList<Item>();
    public static List<Item> MENU_DLR_DASHBOARD = new ArrayList<Item>();
    public static List<Item> MENU_DLR_PRINCIPAL = new ArrayList<Item>();
    public static List<Item> MENU_DLR_DASHBOARD_PRINCIPAL = new ArrayList<Item>();
    public static List<Item> MENU_DLR_SALES_REPORT = new ArrayList<Item>();
    public static List<Item> MENU_DLR_MARKETING_SUPPORT_REPORT = new ArrayList<Item>();
    public static List<Item> MENU_DLR_DEALER_BUYIN = new ArrayList<Item>();
    public static List<Item> MENU_DLR_CUSTOMER_SALES = new ArrayList<Item>();

    /**
     * MENU_ASC_PRINCIPAL receives d2.1, d2.2, d2.3 and d2.6, and MENU_ASC_DASHBOARD_PRINCIPAL
     * receives d2.2.3 and d2.2.4.
     */
    public static List<Item> MENU_ASC_MAIN = new ArrayList<Item>();
    public static List<Item> MENU_ASC_DASHBOARD = new ArrayList<Item>();
    public static List<Item> MENU_ASC_PRINCIPAL = new ArrayList<Item>();
    public static List<Item> MENU_ASC_DASHBOARD_PRINCIPAL = new ArrayList<Item>();
    public static List<Item> MENU_ASC_SALES_REPORT = new ArrayList<Item>();
    public static List<Item> MENU_ASC_CUSTOMER_SALES = new ArrayList<Item>();

    /**
     * Index of every item added through the add helpers, keyed by Item.id. The values are the same
     * instances held in the lists. A later item whose id is already present replaces the earlier
     * map entry, while both stay in their lists.
     */
    public static Map<String, Item> ITEM_MAP = new HashMap<String, Item>();

    /**
     * Resources of the most recently constructed Content's context. It is reassigned on every
     * construction, but init reads it only during the first run, for the g88.1 title.
     */
    static Resources r;

    /**
     * The Context is needed so that the g88.1 title can be read from string resources. Later
     * constructions still replace r, but they do not change any item name that was already built.
     */
    public Content(Context c) {
        r = c.getResources();
        init();
    }

    /**
     * The order of calls for a given list is the order of its entries, e.g. MENU_PCP_MAIN gets a1
     * to a4 and then a99.
     */
    private void init() {
        if (!inited) {
            // g88.1 is the only label taken from string resources; every other label in init is a
            // fixed literal.
            addInfo(new Item("g88", "Setting"));
            addInfo(new Item("g88.1", r.getString(R.string.title_vendor_app_portal)));
            addInfo(new Item("g88.2", "Redemption"));
            addInfo(new Item("g89", "About BEYONDBonus Program"));
            addInfo(new Item("g90", "Terms of Use"));
            addInfo(new Item("g91", "Terms & Conditions"));

            addPcpMain(new Item("a1", "Dashboard"));
            addPcpMain(new Item("a2", "Sales Report"));
            addPcpMain(new Item("a3", "Marketing Support Report"));
            addPcpMain(new Item("a4", "Mktg Support Mgt"));
            addPcpMain(new Item("a99", "Logout"));

            addPcpDashboard(new Item("a1.1", "Sales Vs Target", R.drawable.ic_li_bullet));
            addPcpDashboard(new Item("a1.2", "Quick Stat", R.drawable.ic_li_bullet));
            addPcpDashboard(new Item("a1.3", "Sell thru Sales", R.drawable.ic_li_bullet));
            addPcpDashboard(new Item("a1.4", "Distributor's Sales", R.drawable.ic_li_bullet));
            addPcpDashboard(new Item("a1.5", "Dealer's Sales", R.drawable.ic_li_bullet));
            addPcpDashboard(new Item("a1.6", "Marketing Info", R.drawable.ic_li_bullet));

            addPcpSalesReport(new Item("a2.1", "By Distributor", R.drawable.ic_li_default));
            addPcpSalesReport(new Item("a2.2", "By Dealer" , R.drawable.ic_li_default));
            addPcpSalesReport(new Item("a2.3", "By Distributor vs Dealer", R.drawable.ic_li_bullet));
            addPcpSalesReport(new Item("a2.4", "By Product, Region, Sell-Out & Sell-Thru Units"));

            addPcpMarketingSupportReport(new Item("a3.1","Spending Chart" , R.drawable.ic_li_bullet));
            addPcpMarketingSupportReport(new Item("a3.2","Summary" , R.drawable.ic_li_bullet));
            addPcpMarketingSupportReport(new Item("a3.3","Top & Bottom Dealers" , R.drawable.ic_li_bullet));
            addPcpMarketingSupportReport(new Item("a3.4","All Dealers" , R.drawable.ic_li_bullet));

            // Entries here alternate a section item and its add action. The add action is one id
            // level deeper and uses the plus icon, e.g. a4.1 followed by a4.1.1.
            addPcpMarketingSupportManagement(new Item("a4.1", "Marketing Campaign"));
            addPcpMarketingSupportManagement(new Item("a4.1.1", "Add Marketing Campaign", R.drawable.ic_li_plus));
            addPcpMarketingSupportManagement(new Item("a4.2", "Marketing Support"));
            addPcpMarketingSupportManagement(new Item("a4.2.1", "Add Marketing Support", R.drawable.ic_li_plus));
            addPcpMarketingSupportManagement(new Item("a4.3", "Announcement"));
            addPcpMarketingSupportManagement(new Item("a4.3.1", "Add Announcement", R.drawable.ic_li_plus));

            // The children of a2.1 and a2.2 are added after the a3 and a4 lists. Only list
            // membership matters, so this call order leaves MENU_PCP_SALES_REPORT unchanged.
            addPcpSalesReportByDistributor(new Item("a2.1.1", "Summary", R.drawable.ic_li_bullet));
            addPcpSalesReportByDistributor(new Item("a2.1.2", "Sales Transaction", R.drawable.ic_li_bullet));

            addPcpSalesReportByDealer(new Item("a2.2.1", "Total Sales By Dealer Type", R.drawable.ic_li_bullet));
            addPcpSalesReportByDealer(new Item("a2.2.2", "Top Dealers", R.drawable.ic_li_bullet));
            addPcpSalesReportByDealer(new Item("a2.2.3", "Bottom Dealers", R.drawable.ic_li_bullet));
            addPcpSalesReportByDealer(new Item("a2.2.4", "All Dealers", R.drawable.ic_li_bullet));

            addDstMain(new Item("b1", "Dashboard"));
            addDstMain(new Item("b2", "Sales Report"));
            addDstMain(new Item("b99", "Logout"));

            addDstDashboard(new Item("b1.0", "Profile", R.drawable.ic_li_bullet));
            addDstDashboard(new Item("b1.1", "Principal Info", R.drawable.ic_li_bullet));
            addDstDashboard(new Item("b1.2", "Quick Stat", R.drawable.ic_li_bullet));
            addDstDashboard(new Item("b1.3", "Sell-Out Sales", R.drawable.ic_li_bullet));
            addDstDashboard(new Item("b1.4", "Sell-Thru Sales", R.drawable.ic_li_bullet));

            addDstSalesReport(new Item("b2.1", "By Dealer", R.drawable.ic_li_bullet));
            addDstSalesReport(new Item("b2.2", "By Product", R.drawable.ic_li_bullet));

            addDlrMain(new Item("c1", "Master Dashboard"));
            addDlrMain(new Item("c2", "Principal Specific", R.drawable.ic_li_default));
            addDlrMain(new Item("c99", "Logout"));

            addDlrDashboard(new Item("c1.0", "Profile", R.drawable.ic_li_bullet));
            addDlrDashboard(new Item("c1.1", "Associate Member", R.drawable.ic_li_bullet));
            addDlrDashboard(new Item("c1.2", "Outlets", R.drawable.ic_li_bullet));
            addDlrDashboard(new Item("c1.3", "Incentive Summary", R.drawable.ic_li_bullet));
            addDlrDashboard(new Item("c1.4", "Marketing Info", R.drawable.ic_li_bullet));

            addDlrPrincipal(new Item("c2.1", "Select Merchant", R.drawable.ic_li_bullet));
            addDlrPrincipal(new Item("c2.2", "Dashboard"));
            addDlrPrincipal(new Item("c2.3", "Sales Report"));
            addDlrPrincipal(new Item("c2.4", "Marketing Support Report"));
            addDlrPrincipal(new Item("c2.5", "Dealer's Buy-In"));
            addDlrPrincipal(new Item("c2.6", "Customer's Sales"));

            addDlrDashboardPrincipal(new Item("c2.2.1", "Sales Vs Target", R.drawable.ic_li_bullet));
            addDlrDashboardPrincipal(new Item("c2.2.2", "Quick Stat", R.drawable.ic_li_bullet));
            addDlrDashboardPrincipal(new Item("c2.2.3", "Product Performance (Top & Bottom)", R.drawable.ic_li_bullet));
            addDlrDashboardPrincipal(new Item("c2.2.4", "Product Performance (All)", R.drawable.ic_li_bullet));

            addDlrSalesReport(new Item("c2.3.1", "By Dealer",R.drawable.ic_li_bullet));
            addDlrSalesReport(new Item("c2.3.2", "By Product",R.drawable.ic_li_bullet));

            addDlrMarketingSupportReport(new Item("c2.4.1", "Spending Chart", R.drawable.ic_li_bullet));
            addDlrMarketingSupportReport(new Item("c2.4.2", "Summary", R.drawable.ic_li_bullet));

            addDlrDealerBuyin(new Item("c2.5.1", "Dealer's Buyin List"));
            addDlrDealerBuyin(new Item("c2.5.2", "Add Entry", R.drawable.ic_li_plus));

            addDlrCustomerSales(new Item("c2.6.1", "Customer Sales List"));
            addDlrCustomerSales(new Item("c2.6.2", "Add Entry", R.drawable.ic_li_plus));

            addAscPrincipal(new Item("d2.1", "Select Merchant", R.drawable.ic_li_bullet));
            addAscPrincipal(new Item("d2.2", "Dashboard"));
            addAscPrincipal(new Item("d2.3", "Sales Report"));
            addAscPrincipal(new Item("d2.6", "Customer's Sales"));

            addAscDashboardPrincipal(new Item("d2.2.3", "Product Performance (Top & Bottom)", R.drawable.ic_li_bullet));
            addAscDashboardPrincipal(new Item("d2.2.4", "Product Performance (All)", R.drawable.ic_li_bullet));
        }
        // Assigned outside the if block, so after any construction the flag is true whether or not
        // this call did the filling.
        inited = true;
    }

    /**
     * Menu entry shared between one menu list and ITEM_MAP, so a change made through either
     * reference is seen by both. visible starts true and is changed only by hide and show.
     */
    public static class Item {
        protected String id;
        protected String name;
        protected int icon;
        protected boolean visible;

        /**
         * Falls back to R.drawable.ic_li_default, the same icon some entries also pass explicitly,
         * e.g. a2.1.
         */
        public Item(String id, String name) {
            super();
            this.id = id;
            this.name = name;
            this.icon = R.drawable.ic_li_default;
            this.visible = true;
        }

        /**
         * icon is stored as a drawable resource id exactly as given, with no check.
         */
        public Item(String id, String name, int icon) {
            super();
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.visible = true;
        }

        public void hide() {
            visible = false;
        };

        public void show() {
            visible = true;
        };

        /**
         * Returns the label, so anything that renders the item through toString shows its name
         * rather than an object description.
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * Renames the entry in place. Because a list and ITEM_MAP share the instance, a rename
         * made via ITEM_MAP also shows in the list, and init never restores the old name because
         * it runs only once.
         */
        public void setName(String value) {
            this.name = value;
        }
    }

    /**
     * Every add helper below does the same two steps on its own list: append the item, then index
     * it by id. This helper is protected, while the others are private.
     */
    protected static void addPcpMain(Item item) {
        MENU_PCP_MAIN.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpDashboard(Item item) {
        MENU_PCP_DASHBOARD.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpSalesReport(Item item) {
        MENU_PCP_SALES_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpSalesReportByDistributor(Item item) {
        MENU_PCP_SALES_REPORT_BY_DISTRIBUTOR.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpSalesReportByDealer(Item item) {
        MENU_PCP_SALES_REPORT_BY_DEALER.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpMarketingSupportReport(Item item) {
        MENU_PCP_MARKETING_SUPPORT_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addPcpMarketingSupportManagement(Item item) {
        MENU_PCP_MARKETING_SUPPORT_MANAGEMENT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDstMain(Item item) {
        MENU_DST_MAIN.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDstDashboard(Item item) {
        MENU_DST_DASHBOARD.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDstSalesReport(Item item) {
        MENU_DST_SALES_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrMain(Item item) {
        MENU_DLR_MAIN.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrDashboard(Item item) {
        MENU_DLR_DASHBOARD.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrPrincipal(Item item) {
        MENU_DLR_PRINCIPAL.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrDashboardPrincipal(Item item) {
        MENU_DLR_DASHBOARD_PRINCIPAL.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrSalesReport(Item item) {
        MENU_DLR_SALES_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrMarketingSupportReport(Item item) {
        MENU_DLR_MARKETING_SUPPORT_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrDealerBuyin(Item item) {
        MENU_DLR_DEALER_BUYIN.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addDlrCustomerSales(Item item) {
        MENU_DLR_CUSTOMER_SALES.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscMain(Item item) {
        MENU_ASC_MAIN.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscDashboard(Item item) {
        MENU_ASC_DASHBOARD.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscPrincipal(Item item) {
        MENU_ASC_PRINCIPAL.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscDashboardPrincipal(Item item) {
        MENU_ASC_DASHBOARD_PRINCIPAL.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscSalesReport(Item item) {
        MENU_ASC_SALES_REPORT.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static void addAscCustomerSales(Item item) {
        MENU_ASC_CUSTOMER_SALES.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * Info items share the single ITEM_MAP with all the role menus, so an id must be unique across
     * every list, not just within MENU_INFO, to stay reachable by lookup.
     */
    private static void addInfo(Item item) {
        MENU_INFO.add(item);
        ITEM_MAP.put(item.id, item);
    }
}
