/*
 * Holds the shared names for the program's SQLite database files, their schema version, the
 * full-text table names, and string fragments that are joined into SQL statements. The fragments
 * differ in padding: some carry their own spaces, while SQLITE_LIKE, SQLITE_MATCH, SQLITE_INTEGER
 * and SQLITE_DOUBLE carry none, so joining them needs SQLITE_SPACE.
 */
package com.ec.rpc.core.db;

public class ConstantsCollection {

	public static final String USERDATA_DATABASE_NAME = "RPCV2UserDataSqlite.db";

    public static final String FILE_DATABASE_NAME = "RPCV2FileSqlite.db";

	
	public static final String DATABASE_NAME = "RPCV2CoreSqlite1.db";
	
	public static final String SEARCH_DATABASE_NAME = "RPCV2SearchIndexSqlite.db";
	
	/**
	 * Independent of the version that BaseDownloadStatus passes for its own database file.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public static final String ID = "id";
	
	
	
	/**
	 * Both table names begin with SQLITE_INDEX_TABLENAME_PREFIX, "fts_".
	 */
	public static final String SQLITE_INDEX_CONTENT_TABLENAME = "fts_contentsearch";
	public static final String SQLITE_INDEX_SUGGESTION_TABLENAME = "fts_suggestions";
	public static final String SQLITE_INDEX_TABLENAME_PREFIX = "fts_";
	//Generic SQLITE specific constants
	public static final String SQLITE_SPACE = " ";
	public static final String SQLITE_UNDERSCORE = "_";
	/**
	 * The leading space is included, so it can follow a column name directly: "title" +
	 * SQLITE_TEXT gives "title VARCHAR(50)".
	 */
	public static final String SQLITE_TEXT = " VARCHAR(50)";
	public static final String SQLITE_AND = " AND ";
	public static final String SQLITE_OR = " OR ";
	public static final String SQLITE_EQUAL_SIGN = " = ";
	public static final String SQLITE_IS = " IS ";
	public static final String SQLITE_LIKE = "LIKE";
	public static final String SQLITE_INTEGER = "INTEGER";
	public static final String SQLITE_DOT = ".";
	public static final String SQLITE_COMMA = ",";
	public static final String SQLITE_DOUBLE = "DOUBLE";
	public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";
	/**
	 * Combined with SQLITE_USING_FTS3, this gives SQLite's full-text table form, CREATE VIRTUAL
	 * TABLE name USING fts3 (...).
	 */
	public static final String SQLITE_CREATE_VIRTUAL_TABLE = "CREATE VIRTUAL TABLE ";
	public static final String SQLITE_USING_FTS3 = " USING fts3 ";
	public static final String SQLITE_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
	public static final String SQLITE_OPENNING_BRACKET = "(";
	public static final String SQLITE_CLOSING_BRACKET = ")";
	public static final String SQLITE_CLOSING_SEMICOLUMN = ";";
	public static final String SQLITE_INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
	public static final String SQLITE_QUESTIONMARK = "?";
	public static final String SQLITE_SELECT_ALL_FROM = "SELECT  * FROM ";
	public static final String SQLITE_WHERE = " WHERE ";
	/**
	 * Ends with "= ", so BaseDbHandler.isTableExist appends a "?" placeholder.
	 */
	public static final String SQLITE_DISTINCT_TABLE_EXIST = "SELECT DISTINCT tbl_name from sqlite_master where tbl_name = ";
	public static final String SQLITE_PERCENTAGE = "%";
	public static final String SQLITE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String SQLITE_PRIMARY_KEY = " PRIMARY KEY";
	public static final String SQLITE_MATCH = "MATCH";
	/**
	 * Appended to a MATCH term, it makes SQLite full-text search treat the term as a prefix, so
	 * "dow*" matches "download".
	 */
	public static final String SQLITE_WILDCARD_CHARACTER="*";
	public static final String SQLITE_DOUBLE_QUOT = "\"";
	public static final String SQLITE_SINGLE_QUOT = "'";
	
	/**
	 * The two values differ, so a caller can tell an undefined index from an unsupported
	 * operation.
	 */
	public static int INDEX_NOT_DEFINED = -1;
	public static int UNSUPPORTTED_OPERATION = -2;
}
