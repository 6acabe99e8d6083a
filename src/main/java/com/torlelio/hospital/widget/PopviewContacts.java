/*
 * Holds one static list of NetUser shared across the whole process.
 */
package com.torlelio.hospital.widget;

import com.torlelio.hospital.bean.NetUser;

import java.util.ArrayList;
import java.util.List;

public class PopviewContacts{

	public static List<NetUser> listDoc = new ArrayList<NetUser>();
	
}
