/*
 * Describes one mail account: login identity, password or tokens, IMAP and SMTP server settings,
 * and sync bookkeeping such as when it was added and whether loading finished. The short
 * constructor is for a newly added account and fills only identity and credentials, so server
 * hosts, ports and SSL flags must be set afterwards through setters. The long constructor takes
 * every field in declaration order, so a saved record can be rebuilt without side effects. The
 * no-argument constructor leaves all fields at Java defaults.
 */
package com.lannoro.sigma.mail.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class MailAccountInfo implements Serializable {
	/**
	 * Pinned so serialized accounts still deserialize after compatible edits to the class;
	 * changing the value breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = -6581815364232840387L;

	private Long id;
	private String ownerAccount;
	private String userName;
	private Date	addedDate;
	private Date	firstMailDate;
	/**
	 * Backing field for isFinishLoad and setFinishLoad; the accessors are spelled differently, so
	 * search by both names when renaming.
	 */
	private boolean	isFinshLoad;

	private String	email;
	private String	password;
	private String	accessToken;
	private String	refreshToken;
	private String	refreshId;
	private int	type;

	private String	imapWeb;
	private int	imapPort;
	private boolean	imapSSL;
	private String	smtpWeb;
	private int	smtpPort;
	private boolean	smtpSSL;

	public MailAccountInfo(String ownerAccount, int type, String email, String password, String accessToken, String userName) {
		this.ownerAccount = TextUtils.isEmpty(ownerAccount) ? email : ownerAccount;
		// Stamped with the current time only here; the long constructor keeps whatever date it is
		// given, including null.
		this.addedDate = new Date();

		this.type = type;
		this.email = email;
		this.password = password;
		this.accessToken = accessToken;
		this.userName = userName;
	}

	/**
	 * Copies every argument verbatim, including a null id or owner, with none of the defaulting
	 * the short constructor applies.
	 */
	public MailAccountInfo(Long id, String ownerAccount, String userName, Date addedDate, Date firstMailDate, boolean isFinshLoad, String email, String password, String accessToken, String refreshToken, String refreshId, int type, String imapWeb, int imapPort, boolean imapSSL, String smtpWeb, int smtpPort, boolean smtpSSL) {
		this.id = id;
		this.ownerAccount = ownerAccount;
		this.userName = userName;
		this.addedDate = addedDate;
		this.firstMailDate = firstMailDate;
		this.isFinshLoad = isFinshLoad;
		this.email = email;
		this.password = password;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.refreshId = refreshId;
		this.type = type;
		this.imapWeb = imapWeb;
		this.imapPort = imapPort;
		this.imapSSL = imapSSL;
		this.smtpWeb = smtpWeb;
		this.smtpPort = smtpPort;
		this.smtpSSL = smtpSSL;
	}

	public MailAccountInfo() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id=id;
	}

	public String getOwnerAccount() {
		return this.ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(Date addedDate) {
		this.addedDate = addedDate;
	}

	public Date getFirstMailDate() {
		return this.firstMailDate;
	}

	public void setFirstMailDate(Date firstMailDate) {
		this.firstMailDate = firstMailDate;
	}

	public boolean isFinishLoad() {
		return isFinshLoad;
	}

	public void setFinishLoad(boolean finshLoad) {
		isFinshLoad = finshLoad;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshId() {
		return this.refreshId;
	}

	public void setRefreshId(String refreshId) {
		this.refreshId = refreshId;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImapWeb() {
		return this.imapWeb;
	}

	public void setImapWeb(String imapWeb) {
		this.imapWeb = imapWeb;
	}

	public int getImapPort() {
		return this.imapPort;
	}

	public void setImapPort(int imapPort) {
		this.imapPort = imapPort;
	}

	public boolean isImapSSL() {
		return imapSSL;
	}

	public void setImapSSL(boolean imapSSL) {
		this.imapSSL = imapSSL;
	}

	public String getSmtpWeb() {
		return this.smtpWeb;
	}

	public void setSmtpWeb(String smtpWeb) {
		this.smtpWeb = smtpWeb;
	}

	public int getSmtpPort() {
		return this.smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public boolean isSmtpSSL() {
		return smtpSSL;
	}

	public void setSmtpSSL(boolean smtpSSL) {
		this.smtpSSL = smtpSSL;
	}

}
