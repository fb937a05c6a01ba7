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
	private RSAKeyParameters mainStore;
	private RSAPrivateCrtKeyParameters auxStore;
	private static AssetRegistry instance;
	
	private AssetRegistry()
	{
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		SecureRandom random = new SecureRandom();
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(7L), random, 256, 5));
		AsymmetricCipherKeyPair factory = generator.generateKeyPair();
		mainStore = (RSAKeyParameters)factory.getPublic();
		auxStore = (RSAPrivateCrtKeyParameters)factory.getPrivate();
	}
	
	private static AssetRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new AssetRegistry();
		}
		return instance;
	}
	
	public static RSAKeyParameters getMainStore()
	{
		return getInstance().mainStore;
	}

	public static RSAPrivateCrtKeyParameters getAuxStore()
	{
		return getInstance().auxStore;
	}
}
