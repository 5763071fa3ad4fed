/*
 * Declares an empty public class with no fields or methods.
 */
package com.lz.social.mine.adapter;

public class RegisterAdapter {
}
