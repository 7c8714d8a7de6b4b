package com.neusoft.gopaylz.appoint.data;

/** A hospital registration (appointment) of the user. */
public class HisRegisterEntity {

	private String id;
	private String hospitalName;
	private String deptName;
	private String doctorName;
	private String visitDate;
	private String fee;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getHospitalName() { return hospitalName; }
	public void setHospitalName(String hospitalName) { this.hospitalName = hospitalName; }

	public String getDeptName() { return deptName; }
	public void setDeptName(String deptName) { this.deptName = deptName; }

	public String getDoctorName() { return doctorName; }
	public void setDoctorName(String doctorName) { this.doctorName = doctorName; }

	public String getVisitDate() { return visitDate; }
	public void setVisitDate(String visitDate) { this.visitDate = visitDate; }

	public String getFee() { return fee; }
	public void setFee(String fee) { this.fee = fee; }
}
