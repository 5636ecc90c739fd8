package com.dallevan.platform.system.parse;

import com.dallevan.platform.system.base.DataRow;

/**
 * The Interface ParseInterface.
 * 
 */
public interface ParseInterface {

	/**
	 * Parses the input.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the data row
	 */
	public abstract DataRow parse(byte[] aIn);

	/**
	 * Assemble.
	 * 
	 * @param aIn
	 *            the a in
	 * @return the byte[]
	 */
	public abstract byte[] assemble(DataRow aIn);

}
