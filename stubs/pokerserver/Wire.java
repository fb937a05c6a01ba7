/*
 * Part of the stand-in poker server (see PokerServer): the field codec of the wire format, as the
 * client's MessageComposer writes fields and its ProtocolParser reads them.
 */
package pokerserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields to send: key (u16 LE), type, length (u16 LE), value; and the reading of the fields the
 * client sends into a map (arrays become nested maps).
 */
final class Wire {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int count;

	Wire putInt(int key, int value) {
		head(key, 5, 4);
		le32(out, value);
		return this;
	}

	Wire putByte(int key, int value) {
		head(key, 3, 1);
		out.write(value);
		return this;
	}

	Wire putBool(int key, boolean value) {
		head(key, 2, 1);
		out.write(value ? 1 : 0);
		return this;
	}

	/** Length in characters, two bytes each (UTF-16LE). */
	Wire putString(int key, String value) {
		head(key, 1, value.length());
		for (int i = 0; i < value.length(); i++) {
			out.write(value.charAt(i));
			out.write(value.charAt(i) >> 8);
		}
		return this;
	}

	Wire putBytes(int key, byte[] value) {
		head(key, 8, value.length);
		out.write(value, 0, value.length);
		return this;
	}

	Wire putArray(int key, Wire fields) {
		head(key, 10, 4);
		le32(out, fields.count);
		byte[] body = fields.out.toByteArray();
		out.write(body, 0, body.length);
		return this;
	}

	/** A list: every element under key 0, as the client's parser reads card and seat lists. */
	static Wire list(int[] values) {
		Wire list = new Wire();
		for (int i = 0; i < values.length; i++) {
			list.putInt(0, values[i]);
		}
		return list;
	}

	/** A packet body: tag, sequence, and for tags 1, 4, 5 and 7 the field count and fields. */
	byte[] body(int tag, int sequence) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(tag);
		le32(body, sequence);
		if (tag != 8) {
			le32(body, count);
			byte[] fields = out.toByteArray();
			body.write(fields, 0, fields.length);
		}
		return body.toByteArray();
	}

	private void head(int key, int type, int length) {
		count++;
		out.write(key);
		out.write(key >> 8);
		out.write(type);
		out.write(length);
		out.write(length >> 8);
	}

	static void le32(ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++) {
			out.write(value >> (8 * i));
		}
	}

	static ByteBuffer reader(byte[] body) {
		return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads count fields into a map of key to String, Boolean, Integer, byte[] or nested map. */
	static Map<Integer, Object> read(ByteBuffer in, int count) {
		Map<Integer, Object> fields = new HashMap<Integer, Object>();
		for (int i = 0; i < count; i++) {
			int key = in.getShort() & 0xffff;
			int type = in.get();
			int length = in.getShort() & 0xffff;
			Object value;
			switch (type) {
			case 1:
				char[] chars = new char[length];
				for (int c = 0; c < length; c++) {
					chars[c] = (char) (in.getShort() & 0xffff);
				}
				value = new String(chars);
				break;
			case 2:
				value = Boolean.valueOf(in.get() != 0);
				break;
			case 3:
				value = Integer.valueOf(in.get());
				break;
			case 4:
				value = Integer.valueOf(in.getShort());
				break;
			case 5:
				value = Integer.valueOf(in.getInt());
				break;
			case 10:
				value = read(in, in.getInt());
				break;
			default:
				byte[] bytes = new byte[length];
				in.get(bytes);
				value = bytes;
			}
			fields.put(Integer.valueOf(key), value);
		}
		return fields;
	}
}
