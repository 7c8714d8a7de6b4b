package com.neusoft.gopaylz.home.data;

/** A notice: type 1 shows on the main page, type 2 pops up at most once a day. */
public class GetComNoticeResponse {

	private int type;
	private String title;
	private String content;
	private String detailUrl;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getDetailUrl() { return detailUrl; }
	public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
}
