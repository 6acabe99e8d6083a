/*
 * Holds one organisation's name, introduction, address, contact and photo. Nothing can be changed
 * once it is filled, and each value is null when the reply lacks it.
 */
package com.torlelio.hospital.bean;

public class NetOrganization {
	private String hosName;
	private String intro;
	private String address;
	private String contact;
	private String photoUri;

	public String getHosName() {
		return hosName;
	}

	public String getIntro() {
		return intro;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
