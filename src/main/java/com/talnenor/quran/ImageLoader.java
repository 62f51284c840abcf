/*
 * Sets a drawable resource on an ImageView, looking it up through the given Resources.
 */
package com.talnenor.quran;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
	private ImageLoader() {
	}

	static void loadImage(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
