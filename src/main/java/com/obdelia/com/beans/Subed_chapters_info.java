/*
 * Holds a list that starts empty rather than null; the getter returns that same list, so callers
 * edit it in place.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

/**
 * 一本书已购买（及已读）的章节 id
 */
public class Subed_chapters_info {
	private ArrayList<String> subed_textid_list = new ArrayList<String>();

	public ArrayList<String> getSubed_textid_list() {
		return subed_textid_list;
	}
}
