/* Part of the servers' stand-in (see StubServer): the H2 store, values always passed as parameters. */
package com.dradadex.stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Db {

	private final Connection connection;

	Db(String url) throws SQLException {
		connection = DriverManager.getConnection(url, "sa", "");
	}

	synchronized void runScript(String file) throws SQLException {
		String url = Db.class.getResource(file).toString();
		PreparedStatement st = connection.prepareStatement("RUNSCRIPT FROM ?");
		st.setString(1, url);
		st.execute();
		st.close();
	}

	/** Rows as maps keyed by lowercase column label, in column order. */
	public synchronized List<Map<String, Object>> rows(String sql, Object... args) {
		try {
			PreparedStatement st = prepare(sql, args);
			ResultSet rs = st.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			st.close();
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The first row, or null. */
	public Map<String, Object> one(String sql, Object... args) {
		List<Map<String, Object>> rows = rows(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows with every value as text (null as ""), as the app reads them. */
	public List<Map<String, Object>> json(String sql, Object... args) {
		List<Map<String, Object>> rows = rows(sql, args);
		for (Map<String, Object> row : rows) {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				e.setValue(e.getValue() == null ? "" : e.getValue().toString());
			}
		}
		return rows;
	}

	/** Runs an insert, update or delete; returns the generated key of an insert, else the count. */
	public synchronized int update(String sql, Object... args) {
		try {
			PreparedStatement st = connection.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			bind(st, args);
			int count = st.executeUpdate();
			ResultSet keys = st.getGeneratedKeys();
			int result = count;
			if (sql.trim().toUpperCase().startsWith("INSERT") && keys.next()) {
				result = keys.getInt(1);
			}
			st.close();
			return result;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement st = connection.prepareStatement(sql);
		bind(st, args);
		return st;
	}

	private static void bind(PreparedStatement st, Object... args) throws SQLException {
		for (int i = 0; i < args.length; i++) {
			st.setObject(i + 1, args[i]);
		}
	}

	synchronized void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			// closing anyway
		}
	}
}
