/*
 * Records one attachment or inline part of a mail message, together with its source (account,
 * folder, message uid, part id) and its local storage path. The IMAPPart constructor builds one
 * from a fetched message: it copies part metadata and message fields, and leaves filePath empty so
 * getFile returns null until a path is set. The long constructor restores every stored field as
 * given. downloading and isChecked are not part of any constructor and start false. buildFileKey
 * combines uid, part id and file name into a lookup key.
 */
package com.lannoro.sigma.mail.model;

import android.text.TextUtils;

import com.zalvafen.IMAPPart;
import com.lannoro.sigma.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class MailFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String mailUid;
	private String messageId;
	private int encoding;
	private long contentSize;
	private String contentType;
	private String fileName;
	private String filePath;
	private String ownerEmail;
	private String folderName;
	private String sigmaId;
	private boolean hasCollect;
	private Date receivedDate;
	private String partID;
	private String mailTitle;
	private boolean isInline;

	private String uniqueID;
	private String contentID;

	private boolean isHistoricalAttachment;
	private boolean isAttachment;
	/**
	 * Per-instance UI state that no constructor takes, so every newly built or restored instance
	 * starts with both flags false.
	 */
	private boolean	downloading;
	private boolean	isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	/**
	 * Takes contentSize as an int and widens it into the long field; mailUid, partID and the flags
	 * stay unset.
	 */
	public MailFile(String messageId, String contentType, int contentSize, String fileName, String filePath, String ownerEmail, String folderName, String sigmaId, Date receivedDate) {
		this.messageId = messageId;
		this.contentType = contentType;
		this.contentSize = contentSize;
		this.fileName = fileName;
		this.filePath = filePath;
		this.ownerEmail = ownerEmail;
		this.folderName = folderName;
		this.sigmaId = sigmaId;
		this.receivedDate = receivedDate;
	}

	public MailFile(Long id, String mailUid, String messageId, int encoding, long contentSize, String contentType, String fileName, String filePath, String ownerEmail, String folderName, String sigmaId, boolean hasCollect, Date receivedDate, String partID, String mailTitle, boolean isInline, String uniqueID, String contentID, boolean isHistoricalAttachment, boolean isAttachment) {
		this.id = id;
		this.mailUid = mailUid;
		this.messageId = messageId;
		this.encoding = encoding;
		this.contentSize = contentSize;
		this.contentType = contentType;
		this.fileName = fileName;
		this.filePath = filePath;
		this.ownerEmail = ownerEmail;
		this.folderName = folderName;
		this.sigmaId = sigmaId;
		this.hasCollect = hasCollect;
		this.receivedDate = receivedDate;
		this.partID = partID;
		this.mailTitle = mailTitle;
		this.isInline = isInline;
		this.uniqueID = uniqueID;
		this.contentID = contentID;
		this.isHistoricalAttachment = isHistoricalAttachment;
		this.isAttachment = isAttachment;
	}

	public MailFile() {
	}

	/**
	 * ownerEmail and folderName come from the caller rather than from info.
	 */
	public MailFile(String ownerEmail, String folderName, MailMessageInfo info, IMAPPart part) {
		super();
		this.ownerEmail = ownerEmail;
		this.contentType = part.mimeType();
		this.fileName = part.filename();

		this.mailTitle = info.getTitle();
		this.partID = part.partID();
		this.contentSize = part.size();
		this.mailUid = String.valueOf(info.getMailUid());
		this.messageId = info.getMessageID();
		// For parts built from a fetched message, sigmaId is set to the message's own id.
		this.sigmaId = this.messageId;
		this.folderName = folderName;

		this.encoding = part.encoding();
		this.isInline = part.isInlineAttachment();
		// A part counts as a regular attachment exactly when it is not inline, so after this
		// constructor the two flags are always opposite.
		this.isAttachment = !isInline;
		this.uniqueID = part.uniqueID();
		this.contentID = part.contentID();
		this.isHistoricalAttachment = !part.isHistoricalAttachment();
		// Set to empty rather than null; getFile treats both as having no local file.
		this.filePath = "";
		this.receivedDate = info.getReceivedDate();
	}

	/**
	 * Only a non-empty file name that FileUtils recognizes as an image counts as supported; any
	 * other name returns false whatever the content type is.
	 */
	public boolean isSupportedFile() {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		return FileUtils.isImageFile(fileName);
	}

	public File getFile() {
		// Returns null while no path has been recorded, so callers must check before reading the
		// file.
		return TextUtils.isEmpty(filePath) ? null : new File(filePath);
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMailUid() {
		return this.mailUid;
	}

	public void setMailUid(String mailUid) {
		this.mailUid = mailUid;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getEncoding() {
		return this.encoding;
	}

	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}

	public long getContentSize() {
		return this.contentSize;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getOwnerEmail() {
		return this.ownerEmail;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getSigmaId() {
		return this.sigmaId;
	}

	public void setSigmaId(String sigmaId) {
		this.sigmaId = sigmaId;
	}

	public boolean isHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(boolean hasCollect) {
		this.hasCollect = hasCollect;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public String getPartID() {
		return this.partID;
	}

	public void setPartID(String partID) {
		this.partID = partID;
	}

	public String getMailTitle() {
		return this.mailTitle;
	}

	public void setMailTitle(String mailTitle) {
		this.mailTitle = mailTitle;
	}

	public boolean isInline() {
		return this.isInline;
	}

	public void setInline(boolean isInline) {
		this.isInline = isInline;
	}

	public String getUniqueID() {
		return this.uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getContentID() {
		return this.contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public boolean isHistoricalAttachment() {
		return this.isHistoricalAttachment;
	}

	public void setHistoricalAttachment(boolean isHistoricalAttachment) {
		this.isHistoricalAttachment = isHistoricalAttachment;
	}

	public boolean isAttachment() {
		return this.isAttachment;
	}

	public void setAttachment(boolean isAttachment) {
		this.isAttachment = isAttachment;
	}

	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}

	/**
	 * Joins the parts with no separators: mailUid "42", partID "1.2" and fileName "a%b.png" give
	 * "421.2a_b.png". A null fileName throws, while a null mailUid or partID is appended as the
	 * text "null".
	 */
	public String buildFileKey() {
		return new StringBuffer().append(mailUid)
				.append(partID)
				.append(fileName.replace("%", "_")).toString();
	}

}
