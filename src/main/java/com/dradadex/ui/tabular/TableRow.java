package com.dradadex.ui.tabular;

/**
 * A row of cells, with optional CSS classes (e.g. "top" or "bottom").
 */
public class TableRow {

	String[] cells = new String[0];
	String classes;

	public TableRow() {
	}

	public TableRow(String... cells) {
		this.cells = cells;
	}

	public void setCells(String... cells) {
		this.cells = cells;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}
}
