/*
 * Reads values in order from a byte array, each read advancing the shared cursor pos; values of
 * two or four bytes are little-endian.
 */
package com.soldazo.mobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteReader {
	byte[] data;
	int pos;

	ByteReader(byte[] data) {
		this.data = data;
		this.pos = 0;
	}

	final boolean readBoolean() {
		return this.data[this.pos++] != 0;
	}

	final byte readByte() {
		return this.data[this.pos++];
	}

	// Reads a little-endian unsigned short; -1 on failure.
	final int readShort() {
		int readUnsignedShort = -1;
		try {
			byte[] bArr = new byte[2];
			// Swapping the two bytes lets the big-endian DataInputStream return the little-endian
			// value: bytes 0x34, 0x12 give 0x1234.
			bArr[0] = this.data[this.pos + 1];
			bArr[1] = this.data[this.pos];
			this.pos += 2;
			readUnsignedShort = new DataInputStream(new ByteArrayInputStream(bArr, 0, 2)).readUnsignedShort();
		} catch (IOException unused) {
		}
		return readUnsignedShort;
	}

	final int readInt() {
		int low = readShort();
		// The low half comes first: shorts 0x0001 then 0x0002 give 0x00020001.
		return (readShort() << 16) | low;
	}

	final void readBytes(byte[] buffer, int length) {
		for (int i = 0; i < length; i++) {
			buffer[i] = readByte();
		}
	}
}
