/*
 * Checks, with no server or display, the pieces the sessions are built on. Packets from
 * MessageComposer are read back field by field with ProtocolParser, and nested values are skipped
 * by type. The RSA key exchange and the AES packet cipher are matched against Bouncy Castle.
 * PacketParser.readPacket is fed whole, cut and split streams. A session's close packet is
 * captured, and TableInfo records are run through serialize and deserialize. Private members are
 * reached by reflection where a check needs them.
 */
package com.soldazo.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on: the field codec both ways, the key exchange and the packet cipher,
 * packet reading, and the table records kept in RMS.
 */
public class ProtocolRulesTest {

	/** Reads the header of a composed packet: length, command, session, sequence, field count. */
	private static ByteReader header(byte[] packet, int command, int fields) {
		ByteReader in = new ByteReader(packet);
		// The length at the head counts only the bytes after it, so it is 4 less than the whole
		// packet. Callers pass packets built with session 77 and sequence 3.
		assertEquals(packet.length - 4, in.readInt());
		assertEquals(command, in.readByte());
		assertEquals(77, in.readInt());
		assertEquals(3, in.readInt());
		assertEquals(fields, in.readInt());
		return in;
	}

	@Test
	public void composedFieldsReadBack() {
		// characters past one byte go as UTF-16LE both ways
		ByteReader in = header(MessageComposer.buildLoginRequest(77, 3, "Zo\u00eb \u20ac", "pw"), 5, 2);
		assertEquals(50, ProtocolParser.readKey(in));
		assertEquals(3, ProtocolParser.readDataInt(in));
		assertEquals(100, ProtocolParser.readKey(in));
		assertEquals(0, ProtocolParser.readCountedInt(in));
		assertEquals(801, ProtocolParser.readKey(in));
		assertEquals("Zo\u00eb \u20ac", ProtocolParser.readString(in));
		assertEquals(802, ProtocolParser.readKey(in));
		assertEquals("pw", ProtocolParser.readString(in));
		assertEquals(7, ProtocolParser.readKey(in));
		assertEquals(4, ProtocolParser.readCountedInt(in));
		// The reader stops on the last byte, so these five keys are all the login request holds.
		assertEquals(in.data.length, in.pos);

		in = header(MessageComposer.buildSessionSetup(false, 77, 3, 759), 1, 2);
		assertEquals(1, ProtocolParser.readKey(in));
		assertFalse(ProtocolParser.readBoolean(in));
		assertEquals(101, ProtocolParser.readKey(in));
		assertEquals(759, ProtocolParser.readCountedInt(in));
	}

	/** A field's key, type and length, as MessageComposer writes them. */
	private static void head(PokerOutputStream out, int key, int type, int length) {
		out.writeShort(key);
		out.writeByteValue((byte) type);
		out.writeShort(length);
	}

	@Test
	public void littleEndianValuesAndSkippedFields() throws Exception {
		PokerOutputStream out = new PokerOutputStream();
		out.writeInt(-2);
		out.writeInt(0x01020304);
		// an array holding a string, a byte, a short, an array with an int, and binary, double and
		// date-time values, then a bool field
		head(out, 600, 10, 4);
		// The int after an array head is its element count. The outer count is 7: the string,
		// byte, short, inner array and the three eight-byte values. The inner array's count of 1
		// takes in the int under key 5.
		out.writeInt(7);
		head(out, 1, 1, 2);
		out.writeString("hi");
		head(out, 2, 3, 1);
		out.writeByte(9);
		head(out, 3, 4, 2);
		out.writeShort(65535);
		head(out, 4, 10, 4);
		out.writeInt(1);
		head(out, 5, 5, 4);
		out.writeInt(123456);
		for (int type = 8; type >= 6; type--) {
			head(out, type, type, 8);
			out.writeInt(-1);
			out.writeInt(-1);
		}
		head(out, 108, 2, 1);
		out.writeBoolean(true);
		ByteReader in = new ByteReader(out.toByteArray());
		assertEquals(-2, in.readInt());
		assertEquals(0x01020304, in.readInt());
		assertEquals(600, ProtocolParser.readKey(in));
		// skipValue must follow the nested counts to land exactly on key 108; skipping too few or
		// too many bytes would make this key read wrong.
		assertTrue(ProtocolParser.skipValue(in));
		assertEquals(108, ProtocolParser.readKey(in));
		assertTrue(ProtocolParser.readBoolean(in));
		assertEquals(in.data.length, in.pos);

		// a server info with a key it does not know
		out = new PokerOutputStream();
		// The server info begins with an array's type, length and element count of 3, with no key
		// in front. The key 209 field that comes first is one the parser does not use, so host and
		// port are read after it is skipped.
		out.writeByteValue((byte) 10);
		out.writeShort(4);
		out.writeInt(3);
		head(out, 209, 1, 2);
		out.writeString("xy");
		head(out, 200, 1, 9);
		out.writeString("localhost");
		head(out, 201, 5, 4);
		out.writeInt(7010);
		PacketParser parser = new PacketParser();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(out.toByteArray(), 0, out.size());
		parser.setData(data);
		Method parse = PacketParser.class.getDeclaredMethod("parseServerInfo");
		parse.setAccessible(true);
		ServerInfo info = (ServerInfo) parse.invoke(parser);
		assertEquals("localhost", info.host);
		assertEquals(7010, info.port);
	}

	@Test
	public void keyExchangeAndPacketCipher() throws Exception {
		CipherSession client = new CipherSession();
		try {
			client.encrypt(new byte[] { 1 });
			fail("encrypt before the key exchange");
		} catch (GameException expected) {
		}
		// the server reads the modulus and exponent from the client's session setup
		ByteReader in = header(MessageComposer.buildSessionSetup(true, 77, 3, 759), 1, 4);
		for (int i = 0; i < 2; i++) {
			ProtocolParser.readKey(in);
			ProtocolParser.skipValue(in);
		}
		assertEquals(1300, ProtocolParser.readKey(in));
		BigInteger modulus = new BigInteger(ProtocolParser.readString(in));
		assertEquals(1301, ProtocolParser.readKey(in));
		BigInteger exponent = new BigInteger(ProtocolParser.readString(in));
		byte[] aesKey = new byte[16];
		for (int i = 0; i < aesKey.length; i++) {
			aesKey[i] = (byte) (0x51 + 7 * i);
		}
		// The raw RSA engine encrypts the 16 key bytes with the client's public key, as the server
		// does. initKey receives only that block and has to recover the same key from it.
		RSAEngine rsa = new RSAEngine();
		rsa.init(true, new RSAKeyParameters(false, modulus, exponent));
		client.initKey(rsa.processBlock(aesKey, 0, aesKey.length));
		client.markReady();
		assertTrue(client.isMarkedReady());
		client.initCiphers();

		byte[] body = "a packet body of more than one block".getBytes();
		// The aes helper builds a fresh CBC cipher with a zero IV on every call. So the second
		// round matches only if the client carries no cipher state over from the first packet.
		for (int round = 0; round < 2; round++) {
			byte[] sealed = client.encrypt(body);
			// PKCS7 padding fills out the last block, so the 36-byte body is sealed as 48 bytes.
			assertEquals(0, sealed.length % 16);
			assertArrayEquals(body, aes(false, aesKey, sealed));
			assertArrayEquals(body, client.decrypt(aes(true, aesKey, body)));
		}
		try {
			// Five bytes are not a whole AES block, so decrypt refuses them.
			client.decrypt(new byte[5]);
			fail("a cut packet decrypts");
		} catch (GameException expected) {
		}
	}

	private static byte[] aes(boolean encrypt, byte[] key, byte[] data) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		cipher.init(encrypt, new KeyParameter(key));
		// When decrypting, getOutputSize can exceed what doFinal actually writes, because of the
		// removed padding, so the result is cut to the count produced.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int n = cipher.processBytes(data, 0, data.length, out, 0);
		n += cipher.doFinal(out, n);
		byte[] exact = new byte[n];
		System.arraycopy(out, 0, exact, 0, n);
		return exact;
	}

	@Test
	public void packetsAreReadWholeOrRefused() throws Exception {
		byte[] packet = MessageComposer.buildAuthRequest(77, 3);
		byte[] body = PacketParser.readPacket(new ByteArrayInputStream(packet), new CipherSession());
		// readPacket drops the 4-byte length and returns the rest. That body starts with the
		// command byte, which is 4 for the auth request.
		assertEquals(packet.length - 4, body.length);
		assertEquals(4, body[0]);
		byte[] cut = new byte[packet.length - 2];
		System.arraycopy(packet, 0, cut, 0, cut.length);
		try {
			PacketParser.readPacket(new ByteArrayInputStream(cut), new CipherSession());
			fail("a cut packet is read");
		} catch (GameException expected) {
		}
		try {
			PacketParser.readPacket(new ByteArrayInputStream(new byte[0]), new CipherSession());
			fail("a closed stream gives a packet");
		} catch (GameException expected) {
		}
		// the stream ends after the header
		try {
			PacketParser.readPacket(new ByteArrayInputStream(packet, 0, 4), new CipherSession());
			fail("a packet without its body is read");
		} catch (GameException expected) {
		}
		// the header comes in two reads
		body = PacketParser.readPacket(new ByteArrayInputStream(packet) {
			boolean first = true;

			public synchronized int read(byte[] b, int off, int len) {
				// The first read returns at most 2 bytes, so readPacket has to keep reading until
				// all 4 length bytes have arrived.
				int n = super.read(b, off, first ? 2 : len);
				first = false;
				return n;
			}
		}, new CipherSession());
		assertEquals(packet.length - 4, body.length);
		assertEquals(4, body[0]);
	}

	@Test
	public void aSessionClosesBeforeItsUpdatesStart() throws Exception {
		PokerSession session = new PokerSession(null);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The midlet is null and the input stream is empty, so the test checks only what
		// closeSession writes to cmdOut and its closed flag.
		session.cmdOut = sent;
		Field in = PokerSession.class.getDeclaredField("cmdIn");
		in.setAccessible(true);
		in.set(session, new ByteArrayInputStream(new byte[0]));
		session.closeSession();
		assertTrue(session.closed);
		// command 8 closes the session
		assertEquals(8, sent.toByteArray()[4]);
	}

	@Test
	public void tableRecordsKeepTheirFields() {
		TableInfo table = new TableInfo();
		table.id = 42;
		table.name = "Table 42 \u00e9\u20ac";
		table.groupId = 1;
		table.seats = 6;
		table.stakes = 150;
		table.betLimit = 2;
		table.isHighLow = true;
		TableStateUpdate update = new TableStateUpdate();
		update.playerSmartCount = 4;
		// applyStats copies the state's player count into the record, and the round trip shows
		// that this count is serialized with the other fields.
		table.applyStats(update);

		TableInfo copy = new TableInfo();
		copy.deserialize(table.serialize());
		// Serializing the copy again gives identical bytes, so each field written is also read
		// back, including the name's characters beyond one byte.
		assertEquals(table.serialize().length, copy.serialize().length);
		assertArrayEquals(table.serialize(), copy.serialize());
		assertEquals("Table 42 \u00e9\u20ac", copy.name);
		assertEquals(4, copy.playerSmartCount);
		assertEquals(2, copy.betLimit);

		// A null name still serializes, and the record's id and stakes still read back into the
		// reused copy.
		table.name = null;
		copy.deserialize(table.serialize());
		assertEquals(42, copy.id);
		assertEquals(150, copy.stakes);
	}
}
