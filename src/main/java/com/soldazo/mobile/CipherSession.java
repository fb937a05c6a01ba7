/*
 * Holds one AES session key and the cipher pair built from it. initKey recovers the key with RSA,
 * then initCiphers builds a padded CBC encoder and decoder from it. Only after that do encrypt and
 * decrypt work; before then they throw GameException. A state number tracks this progress, and the
 * byte-array methods are synchronized on the session.
 */
package com.soldazo.mobile;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CipherSession {
	/**
	 * 1 at creation, 2 after markReady, 3 after initCiphers; only 3 counts as ready for encrypt
	 * and decrypt.
	 */
	private volatile int state = 1;
	private KeyParameter key;
	private PaddedBufferedBlockCipher encoder;
	private PaddedBufferedBlockCipher decoder;

	/**
	 * Runs raw RSA with the private key from AssetRegistry over the received bytes and stores the
	 * output as the AES key that initCiphers reads.
	 */
	public final void initKey(byte[] key) {
		RSAEngine obj = new RSAEngine();
		obj.init(false, AssetRegistry.getPrivateKey());
		setKey(obj.processBlock(key, 0, key.length));
	}

	public final synchronized byte[] decrypt(byte[] data) throws GameException {
		if (!areCiphersReady()) {
			throw new GameException("encoder is not initialised");
		}
		try {
			// getOutputSize is an upper bound and doFinal strips the padding, so the result is
			// copied down to the real length; for example, 32 ciphertext bytes ending in 5 pad
			// bytes give 27.
			byte[] bArr = new byte[decoder.getOutputSize(data.length)];
			int read = decoder.processBytes(data, 0, data.length, bArr, 0);
			int length = read + decoder.doFinal(bArr, read);
			if (length < bArr.length) {
				data = new byte[length];
				System.arraycopy(bArr, 0, data, 0, length);
				return data;
			}
			return bArr;
		} catch (DataLengthException e) {
			throw new GameException(new StringBuffer().append("Error decript: ").append(e.getMessage())
					.toString());
		} catch (InvalidCipherTextException e) {
			throw new GameException(new StringBuffer().append("Error decript: ").append(e.getMessage())
					.toString());
		}
	}

	public final synchronized byte[] encrypt(byte[] data) throws GameException {
		if (!areCiphersReady()) {
			throw new GameException("encoder is not initialised");
		}
		byte[] bArr = new byte[encoder.getOutputSize(data.length)];
		try {
			int read = encoder.processBytes(data, 0, data.length, bArr, 0);
			int length = read + encoder.doFinal(bArr, read);
			if (length < bArr.length) {
				byte[] bArr2 = new byte[length];
				System.arraycopy(bArr, 0, bArr2, 0, length);
				return bArr2;
			}
			return bArr;
		} catch (DataLengthException e) {
			throw new GameException(new StringBuffer().append("Error encript: ").append(e.getMessage())
					.toString());
		} catch (InvalidCipherTextException e) {
			throw new GameException(new StringBuffer().append("Error encript: ").append(e.getMessage())
					.toString());
		}
	}

	public final synchronized boolean areCiphersReady() {
		return this.state == 3;
	}

	public final synchronized boolean isMarkedReady() {
		return this.state == 2;
	}

	public final synchronized void markReady() {
		this.state = 2;
	}

	private synchronized void setKey(byte[] bArr) {
		this.key = new KeyParameter(bArr);
	}

	public final void initCiphers() {
		this.encoder = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		this.encoder.init(true, this.key);
		this.decoder = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		this.decoder.init(false, this.key);
		// Set last, so areCiphersReady only turns true once both ciphers exist.
		this.state = 3;
	}
}
