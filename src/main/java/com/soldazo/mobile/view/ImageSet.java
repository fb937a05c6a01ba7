/*
 * Builds the set of game images for the current screen size. create loads the image properties and
 * picks a resolution from the displayable, and the constructor resolves each image name to a path
 * under a key such as "240x320.splash", wrapping that path in a LazyImage. Construction fails with
 * IllegalArgumentException if any key is absent, so the properties must list every name for the
 * chosen resolution. Each getter returns its image, which LazyImage reads from the path on the
 * first call and keeps for later calls.
 */
package com.soldazo.mobile.view;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.soldazo.mobile.settings.SettingsLoader;

public final class ImageSet {
	
	private final ScreenResolution resolution;
	
	private final net.sf.a.b_2 properties;
	
	private LazyImage background;
	
	private LazyImage alphabets;
	
	private LazyImage betItem;
	
	private LazyImage betForm;
	
	private LazyImage callItem;
	
	private LazyImage callForm;
	
	private LazyImage cardBack;
	
	private LazyImage cardFaces;
	
	private LazyImage caret;
	
	private LazyImage checkItem;
	
	private LazyImage downArrow;
	
	private LazyImage foldItem;
	
	private LazyImage muckItem;
	
	private LazyImage notShowCardsItem;
	
	private LazyImage raiseItem;
	
	private LazyImage raiseForm;
	
	private LazyImage selectSeat;
	
	private LazyImage showCardsItem;
	
	private LazyImage splash;
	
	private LazyImage stackForm;
	
	private LazyImage upArrow;
	
	/**
	 * The resolution comes from the width and height of d at the time of this call, through
	 * ScreenResolution, so it is one of that class's two sizes.
	 */
	public static ImageSet create(Displayable d) {
		net.sf.a.b_2 properties = SettingsLoader.loadImageProperties();
		ScreenResolution resolution = new ScreenResolution(d);
		ImageSet imageSet = new ImageSet(properties, resolution);
		return imageSet;
	}
	
	/**
	 * No image file is read here, because each LazyImage only stores its path. A missing or
	 * unreadable file therefore shows up as a RuntimeException only when its getter is first
	 * called.
	 */
	private ImageSet(net.sf.a.b_2 properties, ScreenResolution resolution) {
		this.properties = properties;
		this.resolution = resolution;
		background = loadLazyImage("background");
		alphabets = loadLazyImage("alphabets");
		betItem = loadLazyImage("bet_item");
		betForm = loadLazyImage("bet_form");
		callItem = loadLazyImage("call_item");
		callForm = loadLazyImage("call_form");
		cardBack = loadLazyImage("card_back");
		cardFaces = loadLazyImage("card_faces");
		caret = loadLazyImage("caret");
		checkItem = loadLazyImage("check_item");
		downArrow = loadLazyImage("down_arrow");
		foldItem = loadLazyImage("fold_item");
		muckItem = loadLazyImage("muck_item");
		notShowCardsItem = loadLazyImage("not_show_cards_item");
		raiseItem = loadLazyImage("raise_item");
		raiseForm = loadLazyImage("raise_form");
		selectSeat = loadLazyImage("select_seat");
		showCardsItem = loadLazyImage("show_cards_item");
		loadLazyImage("sitout_item");
		splash = loadLazyImage("splash");
		stackForm = loadLazyImage("stack_form");
		upArrow = loadLazyImage("up_arrow");
	}

	public final Image getBackground() {
		return background.getImage();
	}

	/**
	 * The key is the resolution string, a dot and the name, for example "176x208.caret" on a
	 * low-resolution screen. A null lookup result stops the whole construction instead of leaving
	 * a field null.
	 */
	private LazyImage loadLazyImage(String name) {
		String key = resolution.getResolutionString() + "." + name;
		String value = properties.a(key);
		if (value != null) {
			return new LazyImage(this, value);
		}
		throw new IllegalArgumentException("No property found for image: "
				+ name + " and resolution: " + resolution.getResolutionString());
	}

	public final Image getAlphabets() {
		return alphabets.getImage();
	}

	public final Image getBetItem() {
		return betItem.getImage();
	}

	public final Image getBetForm() {
		return betForm.getImage();
	}

	public final Image getCallItem() {
		return callItem.getImage();
	}

	public final Image getCallForm() {
		return callForm.getImage();
	}

	public final Image getCardBack() {
		return cardBack.getImage();
	}

	public final Image getCardFaces() {
		return cardFaces.getImage();
	}

	public final Image getCaret() {
		return caret.getImage();
	}

	public final Image getCheckItem() {
		return checkItem.getImage();
	}

	public final Image getDownArrow() {
		return downArrow.getImage();
	}

	public final Image getFoldItem() {
		return foldItem.getImage();
	}

	public final Image getMuckItem() {
		return muckItem.getImage();
	}

	public final Image getNotShowCardsItem() {
		return notShowCardsItem.getImage();
	}

	public final Image getRaiseItem() {
		return raiseItem.getImage();
	}

	public final Image getRaiseForm() {
		return raiseForm.getImage();
	}

	public final Image getSelectSeat() {
		return selectSeat.getImage();
	}

	public final Image getShowCardsItem() {
		return showCardsItem.getImage();
	}

	/**
	 * GameCanvas draws this image centred in splash mode, and the first call triggers the file
	 * read.
	 */
	public final Image getSplash() {
		return splash.getImage();
	}

	public final Image getStackForm() {
		return stackForm.getImage();
	}

	public final Image getUpArrow() {
		return upArrow.getImage();
	}
}
