/*
 * Mutable bundle of table name and clauses passed to DBOHelper's query, update and delete.
 */
package com.braroza.database;

/**
 * 访问数据库的请求参数封装
 */
public class DBOInfo {

    public String tableName;

    public String whereClause;

    public String[] selectionArgs;

    public String groupBy;

    public String having;

    public String orderBy;

    public String limit;
}
