package com.dradadex.beyondbonus.htc;

/**
 * A merchant the dealer can choose (ActivityDlrSelectMerchant).
 */
public class MerchantItem {
	int id;
	String title;
	String description;
	String thumbnail;
	boolean selected;
}
