/*
 * SQL fragments and database names shared by the db package, joined by string concatenation into
 * statements. Several fragments carry their own leading or trailing spaces, so callers append them
 * directly.
 */
package com.ec.zizera.internal.db;

public class ConstantsCollection {

	// database version
	public static final int DATABASE_VERSION = 2;

    // database name
    public static final String DATABASE_NAME = "ZizeraV2CoreSqlite1.db";
    // file database name
    public static final String FILE_DATABASE_NAME = "ZizeraV2FileSqlite.db";
    // search database name
    public static final String SEARCH_DATABASE_NAME = "ZizeraV2SearchIndexSqlite.db";
	// user data database name
	public static final String USERDATA_DATABASE_NAME = "ZizeraV2UserDataSqlite.db";

    // common table keys name
    public static final String ID = "id";
    
    // create table
    public static final String SQLITE_CREATE_TABLE = "CREATE TABLE ";
    /**
     * Caller appends the table name, then the column list between the bracket constants.
     */
    public static final String SQLITE_CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS ";
    public static final String SQLITE_COMMA = ",";
    public static final String SQLITE_OPENNING_BRACKET = "(";
    public static final String SQLITE_CLOSING_BRACKET = ")";
    public static final String SQLITE_CLOSING_SEMICOLUMN = ";";
    /**
     * The leading space lets a type be appended straight after a column name.
     */
    public static final String SQLITE_INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY";
    public static final String SQLITE_SPACE = " ";
    public static final String SQLITE_INTEGER = "INTEGER";
    public static final String SQLITE_DOUBLE = "DOUBLE";
    /**
     * Same text as BaseDbHandler.getSqliteType returns for String.
     */
    public static final String SQLITE_TEXT = " VARCHAR(50)";
    public static final String SQLITE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
    
    // select table
    public static final String SQLITE_SELECT_ALL_FROM = "SELECT  * FROM ";
    /**
     * Ends in "= " so isTableExist can append SQLITE_QUESTIONMARK and bind the table name.
     */
    public static final String SQLITE_DISTINCT_TABLE_EXIST = "SELECT DISTINCT tbl_name from sqlite_master where tbl_name = ";
    
    // constants
    public static final String SQLITE_EQUAL_SIGN = " = ";
    public static final String SQLITE_SINGLE_QUOT = "'";
    public static final String SQLITE_LIKE = "LIKE";
    public static final String SQLITE_IS = " IS ";
    public static final String SQLITE_PERCENTAGE = "%";
    public static final String SQLITE_QUESTIONMARK = "?";
    public static final String SQLITE_WILDCARD_CHARACTER = "*";
    public static final String SQLITE_OR = " OR ";
    public static final String SQLITE_AND = " AND ";
    public static final String SQLITE_WHERE = " WHERE ";
    public static final String SQLITE_MATCH = "MATCH";
    /**
     * Both full-text table names begin with SQLITE_INDEX_TABLENAME_PREFIX.
     */
    public static final String SQLITE_INDEX_SUGGESTION_TABLENAME = "fts_suggestions";
    public static final String SQLITE_INDEX_CONTENT_TABLENAME = "fts_contentsearch";
    // fts table declaration
    public static final String SQLITE_CREATE_VIRTUAL_TABLE = "CREATE VIRTUAL TABLE ";
    /**
     * Follows SQLITE_CREATE_VIRTUAL_TABLE and a table name to declare an fts3 table.
     */
    public static final String SQLITE_USING_FTS3 = " USING fts3 ";
    public static final String SQLITE_INDEX_TABLENAME_PREFIX = "fts_";
    public static final String SQLITE_DOUBLE_QUOT = "\"";
    public static final String SQLITE_UNDERSCORE = "_";
    public static final String SQLITE_PRIMARY_KEY = " PRIMARY KEY";
    public static final String SQLITE_DOT = ".";

    /**
     * Not final, unlike the other constants; -1 and -2 serve as sentinel results.
     */
    public static int INDEX_NOT_DEFINED = -1;
    public static int UNSUPPORTTED_OPERATION = -2;
}
