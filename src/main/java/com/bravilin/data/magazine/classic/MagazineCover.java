/*
 * Serializable cover holder that MagazineClassic fills through Gson, which maps the cover object's
 * img key onto the img field.
 */
package com.bravilin.data.magazine.classic;

import java.io.Serializable;

public class MagazineCover implements Serializable {
	
	private static final long serialVersionUID = 3058964375860807782L;

	private MagazineCoverImage img;

	public MagazineCoverImage getImg() {
		return img;
	}

	public void setImg(MagazineCoverImage img) {
		this.img = img;
	}

}
