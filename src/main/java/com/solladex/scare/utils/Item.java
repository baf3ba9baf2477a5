package com.solladex.scare.utils;

import android.graphics.Bitmap;

/**
 * One cell of the main screen's grid: its picture and its name.
 */
public class Item {
	Bitmap image;
	String title;

	public Item(Bitmap image, String title) {
		this.image = image;
		this.title = title;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
