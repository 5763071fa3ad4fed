/*
 * Holds one cover-flow entry: the drawable resource id to decode and its label text.
 */
package com.lz.magazine.opengl;

class TemplateItem {
	int sourceId;
	String text;
}
