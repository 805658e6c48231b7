/*
 * Collects the counters and identifiers from one mail sync. Each add method records the row id and
 * raises its counter together. merge folds another result into this one, summing counts and
 * appending lists.
 */
package com.lannoro.sigma.mail.store;

import java.util.ArrayList;
import java.util.List;

public class MailSyncResult {

    public int addedCount = 0;
    public int changedCount = 0;
    public int failedCount = 0;

    public List<String> uids = new ArrayList<>();
    public List<String> folders = new ArrayList<>();

    public List<Long> ids = new ArrayList<>();
    public String errorMessage;

    public void addAdded(long id){
        this.ids.add(id);
        ++this.addedCount;
    }

    public void addChanged(long id){
        this.ids.add(id);
        ++this.changedCount;
    }

    /**
     * changedCount grows by the list size, so ids and changedCount stay in step; an empty list
     * changes neither.
     */
    public void addAllChanged(List<Long> ids){
        this.ids.addAll(ids);
        this.changedCount += ids.size();

    }

    /**
     * Records UIDs only; no counter moves.
     */
    public void addUids(List<String> uids){
        this.uids.addAll(uids);
    }

    public void merge(MailSyncResult b) {
        this.addedCount += b.addedCount;
        this.changedCount += b.changedCount;
        // 保留第一个出现的错误信息
        if (this.errorMessage == null) {
            this.errorMessage = b.errorMessage;
        }
        // folders takes b's list reference instead of appending to it, so after merge both results
        // share one folders list.
        this.folders = b.folders;
        if(!b.ids.isEmpty()){
            this.ids.addAll(b.ids);
        }
        this.failedCount += b.failedCount;
        this.uids.addAll(b.uids);
    }

}
