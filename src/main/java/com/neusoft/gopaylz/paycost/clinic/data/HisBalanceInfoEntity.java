package com.neusoft.gopaylz.paycost.clinic.data;

/** A clinic bill of the user. */
public class HisBalanceInfoEntity {

	private String id;
	private String hospitalName;
	private String amount;
	private String balanceDate;
	private String status;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getHospitalName() { return hospitalName; }
	public void setHospitalName(String hospitalName) { this.hospitalName = hospitalName; }

	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }

	public String getBalanceDate() { return balanceDate; }
	public void setBalanceDate(String balanceDate) { this.balanceDate = balanceDate; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
