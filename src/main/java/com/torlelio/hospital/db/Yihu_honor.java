package com.torlelio.hospital.db;

import com.torlelio.hospital.tools.Tools;

import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The medals of one doctor (relationId), kept as the JSON array the server sent.
 */
@Table(name = "Yihu_honor")
public class Yihu_honor {
	/**
	 * Column of the internal row id; the row is written through buildColunm and buildValues, which
	 * leave it out.
	 */
	@Property(column = "id", defaultValue = "")
	private int id;// 内部id
	@Property(column = "relationId", defaultValue = "")
	private String relationId;// 医生id
	@Property(column = "jsonArray", defaultValue = "")
	private String jsonArray;// 勋章 JSON 数组

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(String jsonArray) {
		this.jsonArray = jsonArray;
	}

	/**
	 * Column part of the statement; buildValues supplies the SELECT that follows it.
	 */
	public String buildColunm() {
		// REPLACE INTO keeps one row per doctor through the unique index unique_honor (relationId).
		return "REPLACE INTO Yihu_honor (relationId , jsonArray ) ";
	}

	public String buildValues() {
		// Both values are passed through Tools.sqliteEscape before they go between the single
		// quotes.
		return " SELECT '" + Tools.sqliteEscape(relationId) + "' , '" + Tools.sqliteEscape(jsonArray) + "' ";
	}
}
