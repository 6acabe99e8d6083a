package com.torlelio.hospital.bean;

import java.util.List;

/**
 * A doctor's interest points ("seach stones"): diseases (seachType 1) or departments (seachType 2).
 */
public class NetDoctorSeachStoneList {
	private List<NetDoctorSeachStone> Result;

	public List<NetDoctorSeachStone> getResult() {
		return Result;
	}

	public static class NetDoctorSeachStone {
		private String ID; // id of the interest record, used to delete it
		private String seachID; // id of the disease or department
		private String searchName;
		private String deptSn; // big department of a department, when the server sends it

		public String getID() {
			return ID;
		}

		public String getSearchName() {
			return searchName;
		}

		/**
		 * Use this for disease records only. The record's own ID is not carried over, so the
		 * disease it returns cannot be used to delete the record.
		 */
		public NetDisease toNetDisease() {
			NetDisease disease = new NetDisease();
			disease.diseaseId = seachID;
			disease.diseaseName = searchName;
			return disease;
		}

		/**
		 * Use this for department records. deptSn stays null when the server leaves it out.
		 */
		public NetSmallDepartmentList.NetSmallDepartment toNetSmallDepartment() {
			NetSmallDepartmentList.NetSmallDepartment department = new NetSmallDepartmentList.NetSmallDepartment();
			department.deptId = seachID;
			department.deptName = searchName;
			department.deptSn = deptSn;
			return department;
		}
	}
}
