package com.dallevan.platform.system.parse;

import com.dallevan.platform.system.base.DataRow;

import org.apache.log4j.Logger;

/**
 * The Class Parse4XLS.
 * 
 */
public class Parse4XLS implements ParseInterface {

	/** The logger. */
	private static Logger logger = Logger.getLogger(Parse4XLS.class);

	/**
	 * Instantiates a new parse4 xls.
	 */
	public Parse4XLS() {
	}

	/* (non-Javadoc)
	 * @see com.dallevan.platform.system.parse.ParseInterface#parse(byte[])
	 */
	@Override
	public DataRow parse(byte[] aIn) {
		// Returns null for every input, so callers must handle a null DataRow.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dallevan.platform.system.parse.ParseInterface#assemble(com.dallevan.platform.system.base.DataRow)
	 */
	@Override
	public byte[] assemble(DataRow aIn) {
		// Returns null for every row, so callers must handle a null byte array.
		return null;
	}

}
