package com.torlelio.hospital.bean;

import java.io.Serializable;

/** A disease; Serializable as it goes through an Intent (AddDisease). */
public class NetDisease implements Serializable {
	String diseaseId; // package-private: NetDoctorSeachStone.toNetDisease fills it
	/**
	 * Only plain strings, so the object can go through an Intent as it is.
	 */
	String diseaseName;

	public String getDiseaseId() {
		return diseaseId;
	}

	public String getDiseaseName() {
		return diseaseName;
	}
}
