/*
 * Writes one table into the StringBuilder that Tabular passes in. It writes an h3 when the title
 * is non-empty, then either the raw markup or a thead built from the headers and a tbody built
 * from the rows, in the order they were added.
 */
package com.dradadex.ui.tabular;

import java.util.ArrayList;
import java.util.List;

/**
 * One table: an optional title, headers and rows, or raw markup that goes inside the table.
 */
public class Table {

	private final String title;
	private final List<TableHeader> headers = new ArrayList<TableHeader>();
	private final List<TableRow> rows = new ArrayList<TableRow>();
	private String rawHtml;

	public Table() {
		this("");
	}

	public Table(String title) {
		this.title = title;
	}

	public void addHeader(TableHeader header) {
		headers.add(header);
	}

	public void addRow(TableRow row) {
		rows.add(row);
	}

	/**
	 * Markup such as "&lt;thead&gt;...&lt;/thead&gt;&lt;tbody&gt;...&lt;/tbody&gt;" used instead of the headers and
	 * rows.
	 */
	public void setRawHtml(String rawHtml) {
		this.rawHtml = rawHtml;
	}

	void appendHtml(StringBuilder html, boolean responsiveView) {
		if (title != null && title.length() > 0) {
			html.append("<h3>").append(title).append("</h3>");
		}
		html.append("<table>");
		// Once raw markup is set, it replaces every header and row added.
		if (rawHtml != null) {
			html.append(rawHtml);
		} else {
			html.append("<thead><tr>");
			for (TableHeader header : headers) {
				html.append("<th").append(priorityClass(header.priority, responsiveView)).append('>')
						.append(header.label).append("</th>");
			}
			html.append("</tr></thead><tbody>");
			for (TableRow row : rows) {
				html.append("<tr");
				if (row.classes != null) {
					html.append(" class=\"").append(row.classes).append('"');
				}
				html.append('>');
				for (int i = 0; i < row.cells.length; i++) {
					// Cells beyond the header count fall back to priority 1 and never get a hiding
					// class. For example, with three headers, the fourth cell of a four-cell row
					// stays unclassed.
					int priority = i < headers.size() ? headers.get(i).priority : 1;
					html.append("<td").append(priorityClass(priority, responsiveView)).append('>')
							.append(row.cells[i]).append("</td>");
				}
				html.append("</tr>");
			}
			html.append("</tbody>");
		}
		html.append("</table>");
	}

	private static String priorityClass(int priority, boolean responsiveView) {
		// Priority 3 in the responsive view gives ' class="priority-3"'. Priority 1, or any
		// priority with the responsive view off, gives an empty string.
		return responsiveView && priority > 1 ? " class=\"priority-" + priority + "\"" : "";
	}
}
