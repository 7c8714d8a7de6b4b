package com.neusoft.gopaylz.home.data;

import java.util.List;

/** The user's own menu: the ids of the chosen entries, in order. */
public class ButtonRequest {

	private List<String> ids;

	public List<String> getIds() { return ids; }
	public void setIds(List<String> ids) { this.ids = ids; }
}
