package com.neusoft.gopaylz.home.data;

import java.util.List;

/** The home page's data: the adverts at its top and the number of the user's unread messages. */
public class HomePageResponseDto {

	private int unReadMsgCnt;
	private List<ComEbDynamicEntity> ads;

	public int getUnReadMsgCnt() { return unReadMsgCnt; }
	public void setUnReadMsgCnt(int unReadMsgCnt) { this.unReadMsgCnt = unReadMsgCnt; }

	public List<ComEbDynamicEntity> getAds() { return ads; }
	public void setAds(List<ComEbDynamicEntity> ads) { this.ads = ads; }
}
