/*
 * Plain mutable holder for one contact entry: display name, email, ownerEmail, an integer type, a
 * photo background colour and the sort key that ContactComparator orders by. Fields start as null
 * or zero and change only through the setters, with no validation or derivation.
 */
package com.lannoro.sigma.mail.contactslist;

public class Contact {
  private String name;
  /**
   * Must be non-null for any contact sorted with ContactComparator, since compareContacts calls
   * equals and compareTo on it directly.
   */
  private String sortKey;
  private String email;
  private String ownerEmail;
  private int type;
  private int userPhotoColor; //存放联系人照片的背景颜色

  public String getOwnerEmail() {
    return ownerEmail;
  }

  public void setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSortKey() {
    return sortKey;
  }

  public void setSortKey(String sortKey) {
    this.sortKey = sortKey;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

	public int getUserPhotoColor() {
		return userPhotoColor;
	}

	public void setUserPhotoColor(int userPhotoColor) {
		this.userPhotoColor = userPhotoColor;
	}
  
  

}
