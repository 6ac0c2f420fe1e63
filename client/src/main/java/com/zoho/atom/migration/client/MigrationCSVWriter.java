/*
 * Sink taking one row of column values per write, closable by try-with-resources.
 */
package com.zoho.atom.migration.client;

@Deprecated
public interface MigrationCSVWriter extends AutoCloseable
{
	void write(String[] columnsData) throws Exception;
}
