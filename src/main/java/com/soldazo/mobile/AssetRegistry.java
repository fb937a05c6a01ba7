package com.soldazo.mobile;

import a.a.a.b.c;
import a.a.a.f_2;

public class AssetRegistry
{
	private a.a.a.b.f mainStore;
	private a.a.a.b.b_2 auxStore;
	private static AssetRegistry instance;
	
	private AssetRegistry()
	{
		a.a.a.d.a_2 generator = new a.a.a.d.a_2();
		b.b.a_2 random = new b.b.a_2();
		generator.a(new c(b.a.a_2.a(7L), random, 256, 5));
		f_2 factory = generator.a();
		mainStore = (a.a.a.b.f)factory.a();
		auxStore = (a.a.a.b.b_2)factory.b();
	}
	
	private static AssetRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new AssetRegistry();
		}
		return instance;
	}
	
	public static a.a.a.b.f getMainStore()
	{
		return getInstance().mainStore;
	}

	public static a.a.a.b.b_2 getAuxStore()
	{
		return getInstance().auxStore;
	}
}
