/*
 * Holds one contact's name and email with two independent selection flags, one for the main
 * recipient list and one for the CC list. Both flags change through setters, while name and email
 * stay fixed after construction.
 */
package com.lannoro.sigma.mail.model;

import java.io.Serializable;

public class ContactSelectInfo implements Serializable{

	public boolean isCcSelect() {
		return cc_isSelect;
	}

	public void setCcSelect(boolean cc_isSelect) {
		this.cc_isSelect = cc_isSelect;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	String name;
	String email;
	boolean cc_isSelect;
	boolean isSelect;
	public ContactSelectInfo(boolean cc_isSelect,boolean isSelect,String name,String email) {
		super();
		this.name=name;
		this.email=email;
		this.cc_isSelect=cc_isSelect;
		this.isSelect=isSelect;
	}

}
