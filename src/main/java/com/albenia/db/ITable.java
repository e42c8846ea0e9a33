/*
 * Contract for a table that supplies its own create and upgrade SQL.
 */
package com.albenia.db;

public interface ITable
{
	public static final String	ID	=	"";

	public abstract String getCreateTableSQL();

	public abstract String getUpgradeTableSQL();
}
