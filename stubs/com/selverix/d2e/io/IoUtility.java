/* Stand-in for the I/O factory of the maker's d2e utility library (not available): opens record
 * streams under an I/O directive (see IoDirective) over a file or over an existing stream. */
package com.selverix.d2e.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtility
{
	public IoUtility()
	{
	}

	/**
	 * Opens the file fileName for reading under ioDirective. The options are not used.
	 */
	public D2EInputStream createInputStream(String ioDirective, String fileName, String options) throws IOException
	{
		IoDirective directive = IoDirective.parse(ioDirective);
		return new D2EInputStream(new BufferedInputStream(new FileInputStream(fileName)), directive, fileName);
	}

	/**
	 * Reads in under ioDirective; name names the stream in messages.
	 */
	public D2EInputStream createInputStream(String ioDirective, String name, InputStream in) throws IOException
	{
		return createInputStream(ioDirective, name, "", in);
	}

	/**
	 * Reads in under ioDirective; name names the stream in messages. The options are not used.
	 */
	public D2EInputStream createInputStream(String ioDirective, String name, String options, InputStream in)
			throws IOException
	{
		IoDirective directive = IoDirective.parse(ioDirective);
		InputStream buffered = in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
		return new D2EInputStream(buffered, directive, name);
	}

	/**
	 * Writes to out under ioDirective; name names the stream in messages.
	 */
	public D2EOutputStream createOutputStream(String ioDirective, String name, OutputStream out) throws IOException
	{
		return new D2EOutputStream(out, IoDirective.parse(ioDirective), name);
	}
}
