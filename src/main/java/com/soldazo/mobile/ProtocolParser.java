/*
 * Static helpers that read values laid out as MessageComposer writes them: a short field key, then
 * a type byte, a length short and the value. Callers read the key with readKey, then call the
 * matching reader, or skipValue for fields they ignore.
 */
package com.soldazo.mobile;

final class ProtocolParser
{		
	private static final Logger log = new Logger("ParserUtils");

	static int readKey(ByteReader reader)
	{
		int result = reader.readShort();
		return result;
	}

	static byte readByte(ByteReader reader)
	{
		// The type and length are discarded; the value is read as a single byte whatever they say.
		reader.readByte();
		reader.readShort();
		byte result = reader.readByte();
		return result;
	}

	static int readCountedInt(ByteReader reader)
	{
		reader.readByte();
		reader.readShort();
		int result = reader.readInt();
		return result;
	}

	static String readString(ByteReader reader)
	{
		reader.readByte();
		int charCount = reader.readShort();
		// two bytes per character, UTF-16LE; NUL characters are dropped
		int length = charCount << 1;
		byte[] buffer = new byte[length];
		reader.readBytes(buffer, length);
		StringBuffer stream = new StringBuffer();
		for (int i = 0; i < length; i += 2)
		{
			char c = (char)((buffer[i] & 0xff) | ((buffer[i + 1] & 0xff) << 8));
			if (c != 0)
			{
				stream.append(c);
			}
		}
		String result = stream.toString();
		return result;
	}

	static int readDataInt(ByteReader reader)
	{
		reader.readByte();
		reader.readShort();
		int result = reader.readInt();
		return result;
	}

	static boolean readBoolean(ByteReader reader)
	{
		reader.readByte();
		reader.readShort();
		boolean result = reader.readBoolean();
		return result;
	}

	static byte[] readBytes(ByteReader reader)
	{
		reader.readByte();
		int length = reader.readShort();
		byte[] buffer = new byte[length];
		// Copies directly from reader.data at reader.pos and advances pos itself; the length
		// counts bytes here, not chars.
		System.arraycopy(reader.data, reader.pos, buffer, 0, length);
		reader.pos += length;
		return buffer;
	}

	static boolean skipValue(ByteReader reader)
	{
		byte type = reader.readByte();
		int length = reader.readShort();
		// True only for types 1 to 8 and 10; type 11 or any other type consumes just the type and
		// length and returns false.
		boolean isSkipped = false;

		switch (type)
		{
			case 1:
				{
					// String lengths count chars, so twice as many bytes are skipped, as in
					// readString.
					length <<= 1;
					byte[] buffer = new byte[length];
					reader.readBytes(buffer, length);
					String strval = new String(buffer);
					log.trace("TYPE_STRING: " + strval);
					isSkipped = true;
					break;
				}

			case 2:
				{
					boolean boolVal = reader.readBoolean();
					log.trace("TYPE_BOOL: " + boolVal);
					isSkipped = true;
					break;
				}

			case 3:
				{
					byte bval = reader.readByte();
					isSkipped = true;
					break;
				}

			case 4:
				{
					int i32val = reader.readShort();
					isSkipped = true;
					break;
				}

			case 5:
				{
					int i32val = reader.readInt();
					isSkipped = true;
					break;
				}

			case 6:
				log.trace("in skip : TYPE_DOUBLE");
				reader.pos += length;
				isSkipped = true;
				break;

			case 7:
				log.trace("in skip :TYPE_DTIME");
				reader.pos += length;
				isSkipped = true;
				break;

			case 8:
				log.trace("in skip : TYPE_BINARY");
				reader.pos += length;
				isSkipped = true;
				break;

			case 10:
				{
					// The length field is ignored for groups: the int is the entry count, each
					// entry is a key plus a value skipped recursively, and one unknown entry
					// aborts the whole group.
					int val10 = reader.readInt();
					log.trace("in skip : TYPE_VARRAY cnt = " + val10);
					for (int i = 0; i < val10; i++)
					{
						int key = reader.readShort();
						log.trace("\tkey = " + key + " ");
						if (!skipValue(reader))
						{
							return false;
						}
					}
					isSkipped = true;
					break;
				}

			case 11:
				log.trace("in skip : TYPE_VNARRAY, len = " + length);
				break;
		}
		return isSkipped;
	}
	
	public ProtocolParser()
	{
		super();
	}
}
