/*
 * Holds a column-name constant shared by table column definitions.
 */
package com.albenia.db;

/**
 * 表字段信息
 */
public interface ITableColums
{
	public static final String	IID	=	"";
}
