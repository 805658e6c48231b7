/*
 * Holds one attachment display entry: an address string, a drawable resource id, and a flag
 * telling which of the two applies.
 */
package com.lannoro.sigma.mail.model;

import java.io.Serializable;

public class MailFileInfo implements Serializable {
	private String	mailFileAddress;
	private int	mailFileDrawable;
	private boolean	isDrawableType;

	public String getMailFileAddress() {
		return mailFileAddress;
	}

	public void setMailFileAddress(String mailFileAddress) {
		this.mailFileAddress = mailFileAddress;
	}

	public void setMailFileDrawable(int mailFileDrawable) {
		this.mailFileDrawable = mailFileDrawable;
	}

	public boolean isDrawableType() {
		return isDrawableType;
	}

	public void setDrawableType(boolean drawableType) {
		isDrawableType = drawableType;
	}

}
