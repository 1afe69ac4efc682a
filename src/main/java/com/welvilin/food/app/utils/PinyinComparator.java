/*
 * Orders contacts by the PinYin key of their names, recomputed on every comparison; # sorts before
 * letters.
 */
package com.welvilin.food.app.utils;

import com.welvilin.food.mvp.model.entity.Contact;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		String py1 =PinYin.getPinYin(o1.name) ;
		String py2 = PinYin.getPinYin(o2.name);
		return py1.compareTo(py2);
	}

}
