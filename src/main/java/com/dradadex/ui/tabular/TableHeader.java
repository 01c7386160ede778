package com.dradadex.ui.tabular;

/**
 * A column heading with its priority: 1 always shows, higher numbers may hide on a small screen in
 * the responsive view.
 */
public class TableHeader {

	final String label;
	final int priority;

	public TableHeader(String label, int priority) {
		this.label = label;
		this.priority = priority;
	}
}
