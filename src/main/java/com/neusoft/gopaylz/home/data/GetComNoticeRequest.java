package com.neusoft.gopaylz.home.data;

/** Asks for the notice of a platform (1: Android), city and app version. */
public class GetComNoticeRequest {

	private int plateform;
	private Long cityId;
	private String version;

	public int getPlateform() { return plateform; }
	public void setPlateform(int plateform) { this.plateform = plateform; }

	public Long getCityId() { return cityId; }
	public void setCityId(Long cityId) { this.cityId = cityId; }

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
}
