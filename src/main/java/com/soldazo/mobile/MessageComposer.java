/*
 * Builds the client's outgoing binary packets as byte arrays. Every builder writes a header
 * (command byte, session id, sequence, top-level field count), then typed fields, and finishPacket
 * wraps the body with a 4-byte length. Each field is an id, a type code, a length and a value: 5
 * for ints, 1 for strings, 2 for the boolean flag, and 10 for a group whose value is the count of
 * entries written after it. The header count and every group count must match the fields actually
 * written, because ProtocolParser walks fields by those counts.
 */
package com.soldazo.mobile;

public final class MessageComposer
{
	private static final Logger log = new Logger("Composer");

	public static byte[] buildSessionSetup(boolean isCommand, int sessionId, int sequence, int clientVersion)
	{
		PokerOutputStream out = new PokerOutputStream();
		// The command variant carries four top-level fields (flag, version and the two key
		// strings); the updates variant carries only two.
		writeHeader(out, 1, sessionId, sequence, isCommand ? 4 : 2);

		// Field 1 has type 2 (boolean) and length 1, and holds isCommand.
		out.writeShort(1);
		out.writeByteValue((byte)2);
		out.writeShort(1);		
		out.writeBoolean(isCommand);
		
		writeIntField(out, 101, clientVersion);

		if (isCommand)
		{
			// The modulus and public exponent go out as decimal strings; both halves of an RSA
			// pair share the modulus, so reading it from the private key gives the same number.
			writeStringField(out, 1300, AssetRegistry.getPrivateKey().getModulus().toString(10));
			writeStringField(out, 1301, AssetRegistry.getPublicKey().getExponent().toString(10));
		}

		return finishPacket(out, out.size());
	}

	public static byte[] buildClose(int sessionId, int sequence)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 8, sessionId, sequence, 0);

		return finishPacket(out, out.size());
	}

	public static byte[] buildTableListRequest(int sessionId, int sequence, int gameType)
	{
		PokerOutputStream out = new PokerOutputStream();
		
		writeHeader(out, 7, sessionId, sequence, 1);
		// One top-level field, the group, which holds the three int fields 100, 161 and 168 that
		// follow.
		writeSubOp(out, 50, 3);
		writeIntField(out, 100, 4);
		writeIntField(out, 161, gameType);
		writeIntField(out, 168, -1);

		return finishPacket(out, out.size());
	}

	public static byte[] buildServerInfoRequest(int sessionId, int sequence, int tableId)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 3);
		writeIntField(out, 300, tableId);

		return finishPacket(out, out.size());
	}

	public static byte[] buildSignUpRequest(int sessionId, int sequence, String nick, String password, String email)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);

		// The group count must cover the optional email: 4 entries with an email (100, 850, 851,
		// 804), 3 without. An empty email leaves field 804 out; a null email throws here.
		if (email.length() > 0)
		{
			writeSubOp(out, 50, 4);
		}
		else
		{
			writeSubOp(out, 50, 3);
		}

		writeIntField(out, 100, 14);
		writeStringField(out, 850, nick);
		writeStringField(out, 851, password);
		if (email.length() > 0)
		{
			writeStringField(out, 804, email);
		}

		return finishPacket(out, out.size());
	}

	public static byte[] buildAuthRequest(int sessionId, int sequence)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 4, sessionId, sequence, 0);

		return finishPacket(out, out.size());
	}

	public static byte[] buildLoginRequest(int sessionId, int sequence, String identity, String password)
	{
		PokerOutputStream out = new PokerOutputStream();
		// Two top-level fields: the group of three entries (100, 801, 802), then field 7, which
		// sits outside the group because the group count stops after 802.
		writeHeader(out, 5, sessionId, sequence, 2);
		writeSubOp(out, 50, 3);
		writeIntField(out, 100, 0);
		writeStringField(out, 801, identity);
		writeStringField(out, 802, password);
		writeIntField(out, 7, 4);

		return finishPacket(out, out.size());
	}

	public static byte[] buildMoneyRequest(int sessionId, int sequence, int tableId)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 4);
		writeIntField(out, 138, tableId);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildFoldAction(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		// Fold, check, sit-in, muck, show and hide all share this shape and differ only in the
		// field 100 value: 3, 2, 12, 13, 14 and 15.
		writeIntField(out, 100, 3);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildSitOutRequest(int sessionId, int sequence)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 1);
		writeIntField(out, 100, 18);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildSeatRequest(int sessionId, int sequence, String playerName, String location, int seatNo)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		// Four group entries: 100, the two strings 353 and 354, and the seat number in 106.
		writeSubOp(out, 50, 4);
		writeIntField(out, 100, 5);
		writeStringField(out, 353, playerName);
		writeStringField(out, 354, location);
		writeIntField(out, 106, seatNo);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildBuyIn(int sessionId, int sequence, int amount)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 8);
		writeIntField(out, 102, amount);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildBetAction(int sessionId, int sequence, int player, int amount)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 3);
		writeIntField(out, 100, 1);
		writeIntField(out, 138, player);
		writeIntField(out, 102, amount);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildCheckAction(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 2);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildLeaveSeat(int sessionId, int sequence)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 1);
		writeIntField(out, 100, 6);

		return finishPacket(out, out.size());
	}

	public static byte[] buildSitInRequest(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 12);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildMuck(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 13);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildHideCards(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 15);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}
	
	public static byte[] buildShowCards(int sessionId, int sequence, int player)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 1);
		writeSubOp(out, 50, 2);
		writeIntField(out, 100, 14);
		writeIntField(out, 138, player);

		return finishPacket(out, out.size());
	}

	public static byte[] buildPoll(int sessionId, int sequence)
	{
		PokerOutputStream out = new PokerOutputStream();
		writeHeader(out, 7, sessionId, sequence, 0);

		return finishPacket(out, out.size());
	}

	/**
	 * Every builder calls this first; the order is fixed as command byte, then session id,
	 * sequence and top-level field count as ints.
	 */
	private static void writeHeader(PokerOutputStream out, int command, int sessionId, int sequence, int fieldCount)
	{
		out.writeByte(command);
		out.writeInt(sessionId);
		out.writeInt(sequence);
		out.writeInt(fieldCount);
	}

	// always writes field id 50, whatever subOperation says
	private static void writeSubOp(PokerOutputStream out, int subOperation, int fieldCount)
	{
		out.writeShort(50);
		// Type 10 marks a group; its declared length is 4 because the value is the int count of
		// the entries after it, not their size.
		out.writeByteValue((byte)10);
		out.writeShort(4);
		out.writeInt(fieldCount);
	}

	private static void writeIntField(PokerOutputStream out, int fieldId, int fieldValue)
	{
		out.writeShort(fieldId);
		// Type 5 with a length of 4 for a single int value.
		out.writeByteValue((byte)5);
		out.writeShort(4);
		out.writeInt(fieldValue);
	}

	private static void writeStringField(PokerOutputStream out, int fieldId, String fieldValue)
	{
		out.writeShort(fieldId);
		out.writeByteValue((byte)1);
		// The length is the String's char count, not a byte count; ProtocolParser.readString reads
		// two bytes per counted char.
		out.writeShort(fieldValue.length());
		out.writeString(fieldValue);
	}

	// prefixes the body with its length
	private static byte[] finishPacket(PokerOutputStream out, int length)
	{
		PokerOutputStream packet = new PokerOutputStream();
		// The prefix counts only the body: a 30-byte body becomes a 34-byte array starting with
		// the int 30, and sendPacket strips exactly these 4 bytes before encrypting.
		packet.writeInt(length);
		packet.writeBytes(out.toByteArray(), 0, out.size());
		return packet.toByteArray();
	}
}
