/*
 * Part of the stand-in poker server (see PokerServer): one client session.
 */
package pokerserver;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * A session's AES key, its queue of events for the updates channel, and who logged in on it.
 */
final class Session {
	private static final SecureRandom RANDOM = new SecureRandom();

	final int id;
	final LinkedBlockingQueue<byte[]> updates = new LinkedBlockingQueue<byte[]>();
	private final byte[] key = new byte[16];
	private final Socket commandSocket;
	volatile Socket updatesSocket;
	volatile boolean ended;
	String user;
	int playerId;
	int listType = -1;

	Session(int id, Socket commandSocket) {
		this.id = id;
		this.commandSocket = commandSocket;
		RANDOM.nextBytes(key);
		// a leading zero byte would be lost in the RSA round trip
		key[0] |= 0x40;
	}

	/** The AES key encrypted with RSA under the client's public key. */
	byte[] wrapKey(BigInteger modulus, BigInteger exponent) {
		RSAEngine rsa = new RSAEngine();
		rsa.init(true, new RSAKeyParameters(false, modulus, exponent));
		return rsa.processBlock(key, 0, key.length);
	}

	/** One packet body, encrypted or decrypted on its own. */
	byte[] aes(boolean encrypt, byte[] data) throws IOException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		cipher.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		try {
			int length = cipher.processBytes(data, 0, data.length, out, 0);
			length += cipher.doFinal(out, length);
			byte[] exact = new byte[length];
			System.arraycopy(out, 0, exact, 0, length);
			return exact;
		} catch (InvalidCipherTextException e) {
			throw new IOException(e.getMessage());
		}
	}

	void close() {
		ended = true;
		try {
			commandSocket.close();
			if (updatesSocket != null) {
				updatesSocket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
