/*
 * Represents one address-book contact tied to the owning account's email. The two-argument
 * constructor splits a combined name-and-address string through MailUtils.parseNameAndEmail and
 * derives a display name from it. The long constructor restores every field as given.
 */
package com.lannoro.sigma.mail.model;

import cn.finalteam.galleryfinal.d.j;

import com.lannoro.sigma.mail.util.MailUtils;

import java.io.Serializable;

public class MailContactInfo implements Serializable {
	private static final long serialVersionUID = 6581815364232840387L;

	private Long id;
	private String ownerEmail;
	private String email;
	private String name;
	private int	status;
	private int	userPhotoColor;
	private String firstSpell;
	private boolean isTop;

	public MailContactInfo() {
	}

	public MailContactInfo(String ownerEmail, String nameAndEmail) {
		// Index 0 is read as the display name and index 1 as the address, so the array must have
		// at least two entries.
		String[]nameAndMail = MailUtils.parseNameAndEmail(nameAndEmail);
		this.ownerEmail = ownerEmail;
		this.email = nameAndMail[1];
		if (nameAndMail[0].contains("@")){
			this.name = nameAndMail[0].split("@")[0];
		} else {
			this.name = nameAndMail[0].equals("Null") ? nameAndMail[1].charAt(0)+"" : nameAndMail[0];
		}
		this.userPhotoColor = j.b(0,3);
	}

	public MailContactInfo(Long id, String ownerEmail, String email, String name, int status, int userPhotoColor, String firstSpell, boolean isTop) {
		this.id = id;
		this.ownerEmail = ownerEmail;
		this.email = email;
		this.name = name;
		this.status = status;
		this.userPhotoColor = userPhotoColor;
		this.firstSpell = firstSpell;
		this.isTop = isTop;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserPhotoColor() {
		return userPhotoColor;
	}

	public void setUserPhotoColor(int userPhotoColor) {
		this.userPhotoColor = userPhotoColor;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}
}
