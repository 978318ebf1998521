package com.merant.datadirect.jdbc.extensions;

import java.sql.SQLException;

/**
 * The drivers' extension for connections locked for use with embedded
 * applications.
 */
public interface ExtEmbeddedConnection
	{
	/**
	 * Unlocks the connection with the application key.
	 * @return true when the key was accepted and the connection is now usable
	 */
	public boolean unlock(String applicationKey) throws SQLException;
	}
