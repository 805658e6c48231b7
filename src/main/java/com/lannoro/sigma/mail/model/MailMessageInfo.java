/*
 * Models one mail message, either fetched from a server or composed locally, carrying account,
 * folder, uid, headers, body text and status flags. The MailSenderInfo constructor builds an
 * outgoing message stamped with the current time. The MailBaseInfo constructor builds one from
 * server header data with loaded set to false. The long constructor restores every field as given.
 * The nullable boxed fields hasDescription and replyMailUid are unboxed by their getters, with
 * false and 0 as defaults, and getSentFolderName is a static lookup from an account address to its
 * sent folder name.
 */
package com.lannoro.sigma.mail.model;

import android.text.TextUtils;

import com.zalvafen.MailBaseInfo;
import com.lannoro.sigma.R;
import com.lannoro.sigma.application.CustomApplication;
import com.lannoro.sigma.mail.util.MailUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MailMessageInfo implements Serializable {
	private static final long serialVersionUID = 2L;

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * No constructor takes pending, so it starts false on every new or restored instance.
	 */
	private boolean pending;

	private Long id;
	private String ownerEmail;
	private long mailUid;
	private String folderName;
	private int folderType;
	private String sigmaId;
	private String subject;
	private String mailBody;
	private Date receivedDate;

	private String title;
	private String message;
	private String messageID;
	private String trackId;

	private String from;
	private String recipientTO;
	private String recipientCC;
	private String recipientBCC;

	private List<MailFile> files;
	private List<MailContactInfo> contactInfos;
	private boolean loaded;
	private boolean hasAttachment;
	private boolean	expunged;//删除状态
	private boolean	isLocal;
	private boolean	sendFailed;
	private boolean	hasCollect;
	private boolean	unread;
	private String uidForderName;

	private Date delaySendTime;
	private Date remindTime;
	/**
	 * Boxed so a stored null can be kept as is; getHasDescription maps null to false.
	 */
	private Boolean hasDescription;
	private String	replyForderName;
	/**
	 * Boxed like hasDescription; getReplyMailUid maps null to 0.
	 */
	private Long replyMailUid;

	/**
	 * Builds a locally composed message from sender info. mailBody and message both receive the
	 * same content, while recipientBCC, mailUid and the attachment lists are left unset.
	 */
	public MailMessageInfo(String ownerEmail, boolean isLocal, MailSenderInfo info, boolean hasDescription){
		this.ownerEmail = ownerEmail;
		this.folderName = info.getFolderName();
		this.sigmaId = info.getSigmaId();
		this.subject = info.getSubject();
		this.mailBody = info.getContent();
		// A composed message has no server date yet, so the creation time is recorded.
		this.receivedDate = new Date();

		// title is the subject with any reply prefix removed by MailUtils.stripReplyPrefix, while
		// subject keeps the original text.
		this.title = MailUtils.stripReplyPrefix(this.subject);
		this.message = info.getContent();
		this.trackId = info.getTrackId();
		this.messageID = info.getSendMessageId();

		this.from = info.getFromAddress();
		this.recipientTO = info.getToAddress();
		this.recipientCC = info.getCcAddress();


		this.isLocal = true;
		this.sendFailed=isLocal;
		// Folder type is fixed at 2 for composed messages, whatever folder name info supplies.
		this.folderType = 2;
		this.hasDescription = hasDescription;
	}

	/**
	 * Builds a message from server header data, with mailUid taken from the server; body,
	 * attachments and sigmaId are not set here.
	 */
	public MailMessageInfo(String ownerEmail, int folderType, String folderPath, MailBaseInfo mailBaseInfo) {
		this.ownerEmail = ownerEmail;
		this.mailUid = mailBaseInfo.uid();
		this.folderType = folderType;

		this.folderName = folderPath;

		this.subject = mailBaseInfo.subject();
		this.receivedDate = mailBaseInfo.receivedDate();

		// An empty or null server title is replaced by the app's no_title string resource, which
		// requires the application instance to exist.
		this.title = TextUtils.isEmpty(mailBaseInfo.title()) ? CustomApplication.getInstance().getString(R.string.no_title) : mailBaseInfo.title();
		this.messageID = mailBaseInfo.messageId();
		this.trackId = mailBaseInfo.trackId();
		this.unread = mailBaseInfo.unread();

		this.from = mailBaseInfo.from();
		this.recipientTO = mailBaseInfo.recipientTO();
		this.recipientCC = mailBaseInfo.recipientCC();
		this.recipientBCC = mailBaseInfo.recipientBCC();

		this.isLocal = false;
		// These flags are set to false explicitly, since only header fields are copied above.
		this.loaded = false;
		this.hasAttachment = false;
	}

	public MailMessageInfo(Long id, String ownerEmail, long mailUid, String folderName, int folderType, String sigmaId, String subject, String mailBody, Date receivedDate, String title, String message, String messageID, String trackId, String from, String recipientTO, String recipientCC, String recipientBCC, boolean loaded, boolean hasAttachment, boolean expunged, boolean isLocal, boolean sendFailed, boolean hasCollect, boolean unread, String uidForderName, Date delaySendTime, Date remindTime, Boolean hasDescription, String replyForderName, Long replyMailUid) {
		this.id = id;
		this.ownerEmail = ownerEmail;
		this.mailUid = mailUid;
		this.folderName = folderName;
		this.folderType = folderType;
		this.sigmaId = sigmaId;
		this.subject = subject;
		this.mailBody = mailBody;
		this.receivedDate = receivedDate;

		this.title = title;
		this.message = message;
		this.messageID = messageID;
		this.trackId = trackId;

		this.from = from;
		this.recipientTO = recipientTO;
		this.recipientCC = recipientCC;
		this.recipientBCC = recipientBCC;

		this.loaded = loaded;
		this.hasAttachment = hasAttachment;
		this.expunged = expunged;
		this.isLocal = isLocal;
		this.sendFailed = sendFailed;
		this.hasCollect = hasCollect;
		this.unread = unread;
		this.uidForderName = uidForderName;
		this.delaySendTime = delaySendTime;
		this.remindTime = remindTime;
		this.hasDescription = hasDescription;
		this.replyForderName = replyForderName;
		this.replyMailUid = replyMailUid;
	}

	public MailMessageInfo() {
	}

	/**
	 * Joins title and trackId with no separator; a null part is appended as "null", so title "Hi"
	 * with a null trackId gives "Hinull".
	 */
	public String getTitleKey() {
		return this.title + this.trackId;
	}

	public static String getSentFolderName(String ownerEmail) {
		if (ownerEmail.contains("@qq.com")) {
			return "Sent Messages";
		}
		if (ownerEmail.contains("@163.com")) {
			return "已发送";
		}
		if (ownerEmail.contains("@gmail.com")) {
			// Server-side folder path literal for this domain, returned as is.
			return "[Gmail]/&XfJT0ZCuTvY-";
		}
		if (ownerEmail.contains("@yahoo.com") || ownerEmail.contains("@outlook.com")) {
			return "Sent";
		}
		return "已发送";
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

	public long getMailUid() {
		return mailUid;
	}

	public void setMailUid(long mailUid) {
		this.mailUid = mailUid;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getFolderType() {
		return folderType;
	}

	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}

	public String getSigmaId() {
		return sigmaId;
	}

	public void setSigmaId(String sigmaId) {
		this.sigmaId = sigmaId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getRecipientTO() {
		return recipientTO;
	}

	public void setRecipientTO(String recipientTO) {
		this.recipientTO = recipientTO;
	}

	public String getRecipientCC() {
		return recipientCC;
	}

	public void setRecipientCC(String recipientCC) {
		this.recipientCC = recipientCC;
	}

	public String getRecipientBCC() {
		return recipientBCC;
	}

	public void setRecipientBCC(String recipientBCC) {
		this.recipientBCC = recipientBCC;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isHasAttachment() {
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public boolean isExpunged() {
		return expunged;
	}

	public void setExpunged(boolean expunged) {
		this.expunged = expunged;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}

	public boolean isSendFailed() {
		return sendFailed;
	}

	public void setSendFailed(boolean sendFailed) {
		this.sendFailed = sendFailed;
	}

	public boolean isHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(boolean hasCollect) {
		this.hasCollect = hasCollect;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getUidForderName() {
		return uidForderName;
	}

	public void setUidForderName(String uidForderName) {
		this.uidForderName = uidForderName;
	}

	public Date getDelaySendTime() {
		return this.delaySendTime;
	}

	public void setDelaySendTime(Date delaySendTime) {
		this.delaySendTime = delaySendTime;
	}

	public Date getRemindTime() {
		return this.remindTime;
	}

	public void setRemindTime(Date remindEditTime) {
		this.remindTime = remindEditTime;
	}

	public Boolean getHasDescription() {
		// Maps a stored null to false, so callers never get null here even though the return type
		// is boxed.
		return hasDescription == null ? false : hasDescription;
	}

	public void setHasDescription(Boolean hasDescription) {
		this.hasDescription = hasDescription;
	}

	public String getReplyForderName() {
		return this.replyForderName;
	}

	public void setReplyForderName(String replyForderName) {
		this.replyForderName = replyForderName;
	}

	public Long getReplyMailUid() {
		// Null maps to 0L, so a missing reply target and a reply uid of 0 look the same to
		// callers.
		return replyMailUid==null?0L:replyMailUid;
	}

	public void setReplyMailUid(Long replyMailUid) {
		this.replyMailUid = replyMailUid;
	}

}
