/*
 * Wraps the disease list under the field name Result, the name the reply uses.
 */
package com.torlelio.hospital.bean;

import java.util.List;

public class NetDiseaseList {
	private List<NetDisease> Result;

	public List<NetDisease> getResult() {
		return Result;
	}
}
