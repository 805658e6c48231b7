/*
 * Holds one received mail entry: owner address, title, track id, received date, type code, message
 * id and an int sortIndex. The six-argument constructor leaves id null and draws a random
 * sortIndex. The full constructor sets every field, including id and sortIndex, exactly as passed.
 * The no-argument constructor keeps sortIndex at 0, and each field can later be changed through
 * its setter.
 */
package com.lannoro.sigma.mail.model;

import java.util.Date;

public class MailRecord {
    
    private String email;
    private Long id;
    private String title;
    private String trackId;
    private Date receivedDate;
    private int type;
    /**
     * The initial 0 survives only the no-argument constructor; both other constructors overwrite
     * it.
     */
    private int sortIndex = 0;
    /**
     * Read and written through getMessageId and setMessageId, whose capitalisation differs from
     * the field name.
     */
    private String messageID;

    /**
     * Does not set id, so it stays null until setId or the full constructor supplies one.
     */
    public MailRecord(String email, String title, String trackId,
            Date receivedDate, int type, String messageID) {
        super();
        this.email = email;
        this.title = title;
        this.trackId = trackId;
        this.receivedDate = receivedDate;
        this.type = type;
        this.messageID = messageID;
        // random value in [0, Integer.MAX_VALUE): the alarm's request code, so two records must not share it
        this.sortIndex = (int) (Math.random() * Integer.MAX_VALUE);
    }

    /**
     * Takes sortIndex as an argument, so a value that was already drawn is kept as it is and not
     * drawn again.
     */
    public MailRecord(Long id, String email, String title, String trackId,
            Date receivedDate, int type, int sortIndex, String messageID) {
        super();
        this.id = id;
        this.email = email;
        this.title = title;
        this.trackId = trackId;
        this.receivedDate = receivedDate;
        this.type = type;
        this.sortIndex = sortIndex;
        this.messageID = messageID;
    }

    public MailRecord() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Returns the messageID field.
     */
    public String getMessageId() {
		return messageID;
	}

	public void setMessageId(String messageID) {
		this.messageID = messageID;
	}

}
