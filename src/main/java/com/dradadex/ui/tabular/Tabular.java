package com.dradadex.ui.tabular;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an HTML page of tables for a WebView. Cell text goes in as given (callers encode it).
 */
public class Tabular {

	private final String title;
	private boolean responsiveView = true;
	private final List<String> cssFilePaths = new ArrayList<String>();
	private final List<Table> tables = new ArrayList<Table>();

	public Tabular(String title) {
		this.title = title;
	}

	/**
	 * When on, columns with a priority above 1 get a class that a style sheet may hide on small
	 * screens.
	 */
	public void setResponsiveView(boolean responsiveView) {
		this.responsiveView = responsiveView;
	}

	/**
	 * A style sheet linked by a path relative to the page's base URL.
	 */
	public void addCssFilePath(String path) {
		cssFilePaths.add(path);
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	public void clearAllTable() {
		tables.clear();
	}

	public String toHtml() {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">");
		html.append("<meta name=\"viewport\" content=\"width=device-width\">");
		html.append("<title>").append(title).append("</title>");
		for (String path : cssFilePaths) {
			html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(path).append("\">");
		}
		html.append("</head><body>");
		for (Table table : tables) {
			table.appendHtml(html, responsiveView);
		}
		html.append("</body></html>");
		return html.toString();
	}
}
