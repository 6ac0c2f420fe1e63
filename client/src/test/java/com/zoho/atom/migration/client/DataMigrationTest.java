/*
 * Checks the client DataMigration through a minimal subclass. Files are read from the classpath
 * under <requestId>/<dc>/, getAllActiveDataSpaces answers with the service data spaces, and the
 * reader refuses a mismatched extension and a missing file. The reader is a process-wide
 * singleton, so whichever test first calls getReader fixes its base path at 8/test for the rest.
 */
package com.zoho.atom.migration.client;

import com.zoho.commons.ds.collection.BigList;
import com.zoho.commons.ds.collection.BigListImpl;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DataMigrationTest
{
	/**
	 * The caller's part: only the service data spaces and the DC are answered.
	 */
	static class ClientMigration extends DataMigration
	{
		@Override
		public void execute(String dataSpace, long oldVersion, boolean isReverting)
		{
		}

		@Override
		public BigList<String> getRuntimeDefinedDataSpaces()
		{
			return null;
		}

		@Override
		public BigList<String> getAllServiceDataSpaces()
		{
			return new BigListImpl<>(List.of("alice", "bob"));
		}

		@Override
		public String getPublicDataSpace()
		{
			return null;
		}

		@Override
		public boolean isValidDataSpace(String dataSpace)
		{
			return false;
		}

		@Override
		public String getCurrentDC()
		{
			return "test";
		}

		@Override
		public MigrationCSVWriter getMigrationCSVWriter(String filePath)
		{
			return null;
		}

		@Override
		public Map<String, String[]> getOutputFileHeaders()
		{
			return null;
		}

		@Override
		public void addAllOutputAccessAllowedUserNames(Set<String> allOutputAccessAllowedUserNames)
		{
		}

		@Override
		public Map<Long, String> getCorruptedSASAccountsDetails()
		{
			return null;
		}
	}

	/**
	 * Every caller must use the same id 8, since once any test has built the singleton a different
	 * id here would not move its base path.
	 */
	private static MigrationFileReader getReader()
	{
		DataMigration migration = new ClientMigration();
		migration.setMigrationRequestId(8L);
		return migration.getMigrationFileReader();
	}

	@Test
	void readsUnderRequestIdAndDc() throws Exception
	{
		// Expects a classpath resource 8/test/input.txt holding the single line "from 8/test",
		// which the reader returns as a one-element list.
		assertEquals(List.of("from 8/test"), getReader().getTextFileContent("input.txt"));
	}

	@Test
	void activeDataSpacesAreTheServiceOnes() throws Exception
	{
		// List equality is element by element, so the BigListImpl compares equal to List.of.
		assertEquals(List.of("alice", "bob"), new ClientMigration().getAllActiveDataSpaces());
	}

	@Test
	void rejectsAWrongExtensionAndAMissingFile()
	{
		MigrationFileReader reader = getReader();
		// Fails on the extension check alone, before any classpath lookup.
		assertThrows(IllegalArgumentException.class, () -> reader.getCSVFileContent("input.txt"));
		// The checked exception reaches the test unwrapped through the rethrowing cache load.
		assertThrows(FileNotFoundException.class, () -> reader.getTextFileContent("absent.txt"));
	}
}
