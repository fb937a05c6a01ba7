/*
 * Lazily creates one RSA key pair and exposes its public and private halves through static
 * getters; whichever getter runs first triggers generation, and later calls return the same keys.
 */
package com.soldazo.mobile;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

public class AssetRegistry
{
	private RSAKeyParameters publicKey;
	private RSAPrivateCrtKeyParameters privateKey;
	private static AssetRegistry instance;
	
	private AssetRegistry()
	{
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		SecureRandom random = new SecureRandom();
		// Public exponent 7, a 256-bit modulus and certainty 5 for the prime tests; a fresh
		// SecureRandom means each run of the program gets a different pair.
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(7L), random, 256, 5));
		AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
		publicKey = (RSAKeyParameters)keyPair.getPublic();
		privateKey = (RSAPrivateCrtKeyParameters)keyPair.getPrivate();
	}
	
	private static AssetRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new AssetRegistry();
		}
		return instance;
	}
	
	public static RSAKeyParameters getPublicKey()
	{
		return getInstance().publicKey;
	}

	public static RSAPrivateCrtKeyParameters getPrivateKey()
	{
		return getInstance().privateKey;
	}
}
