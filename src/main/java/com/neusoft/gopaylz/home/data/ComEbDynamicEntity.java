package com.neusoft.gopaylz.home.data;

/** A news item (or advert): its title, date and the page it links to. */
public class ComEbDynamicEntity {

	private String title;
	private String publishDate;
	private String url;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getPublishDate() { return publishDate; }
	public void setPublishDate(String publishDate) { this.publishDate = publishDate; }

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
