package com.soldazo.mobile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Special version of the {@code ByteArrayOutputStream} to write
 * values to buffer special way.
 */
public final class PokerOutputStream {
	/**
	 * Data stream logger.
	 */
	private static final Logger log = new Logger("PokerOutputStream");

	/**
	 * Temp data stream to process data.
	 */
	private ByteArrayOutputStream scratch;

	/**
	 * Data stream to process data.
	 */
	private DataOutputStream dataStream;

	/**
	 * Writes ints to this stream.
	 */
	private ByteArrayOutputStream body;

	/**
	 * Creates a new poker output stream.
	 */
	public PokerOutputStream() {
		try {
			// scratch receives the big-endian bytes from dataStream; body collects the finished
			// little-endian output.
			scratch = new ByteArrayOutputStream();
			dataStream = new DataOutputStream(scratch);
			body = new ByteArrayOutputStream();
		} catch (Exception ex) {
		}
	}

	/**
	 * Writes an {@code int} value, which is comprised of four bytes, to the output
	 * stream in little-endian byte order.
	 *
	 * @param value the {@code int} value to write.
	 */
	public void writeInt(final int value) {
		try {
			// Clears scratch so it holds only this value before it is reversed into body.
			scratch.reset();
			dataStream.writeInt(value);
			// DataOutputStream writes big-endian, so reversing gives little-endian: 0x01020304
			// becomes 04 03 02 01.
			flushReversed();
		} catch (IOException ex) {
			log.error("Exception in PokerOutputStream::writeInt(int n)", ex);
		}
	}

	/**
	 * Writes an {@code short} value, which is comprised of
	 * two bytes, to the output stream in little-endian byte order.
	 *
	 * @param value the {@code short} value to write.
	 */
	public void writeShort(final int value) {
		try {
			scratch.reset();
			dataStream.writeShort(value);
			// Two bytes reversed: 0x1234 becomes 34 12. Only the low 16 bits of value are written.
			flushReversed();
		} catch (IOException ex) {
			log.error("Exception in PokerOutputStream::writeShort", ex);
		}
	}

	/**
	 * Writes the specified byte (the low eight bits of the argument
	 * {@code b}) to the {@code ByteArrayOutputStream}. The byte
	 * to be written is the eight low-order bits of the
	 * argument {@code b}. The 24 high-order bits of {@code b}
	 * are ignored.
	 *
	 * @param value the {@code byte} to write.
	 */
	public void writeByte(final int value) {
		body.write(value);
	}

	/**
	 * Writes a string to the output stream in UTF-16LE, two bytes per character.
	 *
	 *@param str a string value to be written.
	 */
	public void writeString(final String str) {
		// No length prefix or terminator is written, so the reader must know the length.
		// "AB" becomes 41 00 42 00.
		for (int index = 0; index < str.length(); ++index) {
			writeByte(str.charAt(index));
			writeByte(str.charAt(index) >> 8);
		}
	}

	/**
	 * Writes a byte to the output stream.
	 *
	 * @param value the byte to be written
	 */
	public void writeByteValue(final byte value) {
		writeByte(value);
	}

	/**
	 * Writes a boolean to the output stream
	 * as a 1-byte value. The value
	 * {@code true} is written out as the value
	 * {@code (byte)1}; the value {@code false} is
	 * written out as the value {@code (byte)0}.
	 *
	 * @param value a boolean value to be written.
	 */
	public void writeBoolean(final boolean value) {
		try {
			// A single byte needs no reversal, so it goes straight into body.
			DataOutputStream scratch = new DataOutputStream(body);
			scratch.writeBoolean(value);
		} catch (IOException ex) {
			log.error("Exception in PokerOutputStream::writeBoolean", ex);
		}
	}

	/**
	 * Writes array bytes to output stream, always starting at index 0.
	 *
	 * @param array the array to be written.
	 * @param offset not used.
	 * @param length the number of array elements to be written
	 */
	public void writeBytes(final byte[] array, final int offset, final int length) {
		body.write(array, 0, length);
	}

	/**
	 * Creates a newly allocated byte
	 * array. Its size is the current
	 * size of this output stream and the valid
	 * contents of the buffer have been copied
	 * into it.
	 * @return the current contents of this output
	 *            stream, as a byte array.
	 */
	public byte[] toByteArray() {
		return body.toByteArray();
	}

	/**
	 * Returns the current size of the buffer.
	 *
	 * @return the current size of this output stream.
	 */
	public int size() {
		return body.size();
	}

	/**
	 * Flush scratch buffer to body stream in reversed byte order.
	 */
	private void flushReversed() {
		byte[] data = scratch.toByteArray();
		// scratch.size() equals data.length here, since nothing writes to scratch between the two
		// calls.
		for (int index = scratch.size() - 1; index >= 0; --index) {
			body.write(data[index]);
		}
	}
}
