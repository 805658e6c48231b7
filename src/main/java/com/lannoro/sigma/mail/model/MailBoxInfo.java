/*
 * Turns a folder into a display entry whose type sets its sort rank, with higher types sorting
 * first.
 */
package com.lannoro.sigma.mail.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class MailBoxInfo implements Serializable,Comparable {
	private String	mailBoxName;
	private boolean	isSelected;
	private int	type;

	@Override
	public int compareTo (@NonNull Object o){
		return this.compareByType((MailBoxInfo) o);
	}

	public MailBoxInfo() {
	}

	public MailBoxInfo (MailFolderInfo folderInfo){
		// Folder type 1 becomes the preselected entry with rank 2, with its INBOX text swapped for
		// the localized label; type 2 gets rank 1; any other type gets 0.
		switch (folderInfo.getFolderType()){
			case 1:
				this.isSelected = true;
				this.mailBoxName = folderInfo.getShortName().replace("INBOX", "收件箱");
				this.type = 2;
				break;
			case 2:
				this.isSelected = false;
				this.mailBoxName = folderInfo.getShortName();
				this.type = 1;
				break;
			default:
				this.isSelected = false;
				this.mailBoxName = folderInfo.getShortName();
				this.type = 0;
				break;
		}

	}

	public String getMailBoxName() {
		return mailBoxName;
	}

	public int getType() {
		return type;
	}

	public int compareByType (@NonNull MailBoxInfo boxInfo){
		// Sorts in descending order of type: this inbox (2) against another box (0) gives 0 - 2 =
		// -2, so the inbox sorts ahead.
		return boxInfo.type-this.type;
	}
}
