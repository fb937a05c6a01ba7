package com.soldazo.mobile;

import a.a.a.e.c;

public final class CipherSession {
	/**
	 * State is 1 at start, 2 after markReady and 3 after initCiphers; only state 3 lets encrypt
	 * and decrypt run.
	 */
	private volatile int state = 1;
	private a.a.a.b.g key;
	private a.a.a.c.b_2 encoder;
	private a.a.a.c.b_2 decoder;

	/**
	 * Must run before initCiphers, which builds both ciphers from the key set here.
	 */
	public final void initKey(byte[] key) {
		c obj = new c();
		obj.a(false, AssetRegistry.getAuxStore());
		setKey(obj.a(key, 0, key.length));
	}

	public final byte[] decrypt(byte[] data) throws GameException {
		if (!isDecoderReady()) {
			throw new GameException("encoder is not initialised");
		}
		try {
			// The buffer can be larger than the output; the two calls' returns are summed, and a
			// shorter result is copied into an exact-size array.
			byte[] bArr = new byte[decoder.b(data.length)];
			int read = decoder.a(data, 0, data.length, bArr, 0);
			int length = read + decoder.a(bArr, read);
			if (length < bArr.length) {
				data = new byte[length];
				System.arraycopy(bArr, 0, data, 0, length);
				return data;
			}
			return bArr;
		} catch (a.a.a.c_2 e) {
			throw new GameException(new StringBuffer().append("Error decript: ").append(e.getMessage())
					.toString());
		} catch (a.a.a.i e) {
			throw new GameException(new StringBuffer().append("Error decript: ").append(e.getMessage())
					.toString());
		}
	}

	public final byte[] encrypt(byte[] data) throws GameException {
		if (!isDecoderReady()) {
			throw new GameException("encoder is not initialised");
		}
		byte[] bArr = new byte[encoder.b(data.length)];
		try {
			int read = encoder.a(data, 0, data.length, bArr, 0);
			int length = read + encoder.a(bArr, read);
			if (length < bArr.length) {
				byte[] bArr2 = new byte[length];
				System.arraycopy(bArr, 0, bArr2, 0, length);
				return bArr2;
			}
			return bArr;
		} catch (a.a.a.c_2 e) {
			throw new GameException(new StringBuffer().append("Error encript: ").append(e.getMessage())
					.toString());
		} catch (a.a.a.i e) {
			throw new GameException(new StringBuffer().append("Error encript: ").append(e.getMessage())
					.toString());
		}
	}

	public final synchronized boolean isDecoderReady() {
		return this.state == 3;
	}

	public final synchronized boolean isEncoderReady() {
		return this.state == 2;
	}

	public final synchronized void markReady() {
		this.state = 2;
	}

	private synchronized void setKey(byte[] bArr) {
		this.key = new a.a.a.b.g(bArr);
	}

	/**
	 * Encoder and decoder are separate instances sharing one key, set up with true and false
	 * respectively.
	 */
	public final void initCiphers() {
		this.state = 3;
		this.encoder = new a.a.a.c.b_2(new a.a.a.f.a_2(new a.a.a.e.a_2()));
		this.encoder.a(true, this.key);
		this.decoder = new a.a.a.c.b_2(new a.a.a.f.a_2(new a.a.a.e.a_2()));
		this.decoder.a(false, this.key);
	}
}
