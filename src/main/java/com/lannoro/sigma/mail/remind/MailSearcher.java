/*
 * Builds the flat, sectioned list a search screen shows for one keyword across the given accounts.
 * search builds up to three sections in a fixed order: mail threads, contacts and attachment
 * files. Each section that has rows starts with a type 3 header row. When a section is collapsed
 * at three rows, a type 4 "more" row follows it, and its typeStyle of 1, 2 or 3 tells which
 * section it belongs to. loadMore takes a section name and rebuilds only that section without row
 * limits. Both methods read only through the queries and stores passed in, plus the MailFileStore
 * singleton.
 */
package com.lannoro.sigma.mail.remind;

import com.lannoro.sigma.mail.model.MailContactInfo;
import com.lannoro.sigma.mail.model.MailFile;
import com.lannoro.sigma.mail.model.MailMessageInfo;
import com.lannoro.sigma.mail.model.MessageMeta;
import com.lannoro.sigma.mail.model.SearchMailInfo;
import com.lannoro.sigma.mail.store.MailContactStore;
import com.lannoro.sigma.mail.store.MailFileStore;
import com.lannoro.sigma.mail.store.MailMessageInfoQuery;
import com.lannoro.sigma.mail.store.MessageMetaQuery;

import java.util.ArrayList;
import java.util.List;

public class MailSearcher {

    /**
     * Created when the class loads; the class has no instance fields, so every caller shares the
     * same stateless object.
     */
    private static  MailSearcher instance = new MailSearcher();
    public static MailSearcher getInstance(){
        return instance;
    }

    /**
     * With isFromSearchContact set, only the contact section is built, from the unlimited contact
     * search. Otherwise the mail, contact and file sections are built in that order, and each
     * isShowMore flag, when false, caps its section at three rows plus a "more" row. Rows are
     * inserted by index, so each section's header and "more" row are placed relative to the list
     * size recorded before that section began.
     */
    public List<SearchMailInfo> search(String keyword,boolean isFromSearchContact, MailMessageInfoQuery messagequery, List<String> emailAccount, MessageMetaQuery metaQuery,
                                       boolean isShowMoreMail, boolean isShowMoreContatcts, MailContactStore contactStore, boolean isShowMoreMailFile){

        List<SearchMailInfo> searchMailInfoList = new ArrayList<>();

        if (!isFromSearchContact) {

            List<MailMessageInfo> messages ;
            List<MessageMeta> metaList = new ArrayList<>();

            //结果1 邮件数据
            List<MailMessageInfo> messageInfoList = new ArrayList<>();
            messages = messagequery.searchByKeyword(emailAccount,keyword);

            // A null or empty result leaves metaList empty, so the mail section gets neither rows
            // nor a header.
            if(messages != null && messages.size() >0){
                messageInfoList.addAll(messages);
                List<String> idList = new ArrayList<>();
                for (MailMessageInfo messageInfo : messageInfoList){
                    // One row per track id: later messages with a track id already seen are
                    // skipped, so the first message's title is the one used for the meta lookup.
                    if(!idList.contains(messageInfo.getTrackId())){
                        idList.add(messageInfo.getTrackId());
                        // Only the first meta returned is used; a track whose lookup comes back
                        // null or empty adds no row.
                        List<MessageMeta> DBMetaList = metaQuery.listFirstByTrackTitle(emailAccount,messageInfo.getTrackId(),messageInfo.getTitle(), 3);

                        if(DBMetaList != null && DBMetaList.size() > 0){
                            metaList.add(DBMetaList.get(0));
                        }
                    }
                }
            }

            if(!isShowMoreMail) {
                List<MessageMeta> tempList = new ArrayList<>();
                // Keeps the last three entries, not the first three: with five metas, indices 2, 3
                // and 4 survive.
                if (metaList.size() > 3) {
                    for (int i = metaList.size() - 3; i < metaList.size(); i++) {
                        tempList.add(metaList.get(i));
                    }
                    metaList.clear();
                    metaList.addAll(tempList);
                }
            }

            for(MessageMeta meta : metaList){
                SearchMailInfo searchMailInfo = new SearchMailInfo();
                searchMailInfo.setType(0);
                searchMailInfo.setMessageMeta(meta);
                searchMailInfoList.add(searchMailInfo);
            }

            //更多邮件
            if(!isShowMoreMail && metaList.size() == 3) {
                SearchMailInfo searchMailInfo = new SearchMailInfo();
                searchMailInfo.setType(4);
                searchMailInfo.setTypeStyle(1);
                searchMailInfoList.add(metaList.size(), searchMailInfo);
            }

            //邮件添加分组头部
            if(searchMailInfoList.size() > 0){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(1);
                searchMailInfoList.add(0,temp);
            }

            // Start index of the contact section; the contact "more" row and header are positioned
            // relative to it.
            int size1 = searchMailInfoList.size();

            //结果2 联系人
            List<MailContactInfo> contactInfoList = contactStore.searchContactsLimited(emailAccount,keyword,3);

            if(!isShowMoreContatcts) {
                List<MailContactInfo> tempList = new ArrayList<>();
                if (contactInfoList.size() > 3) {
                    for (int i = contactInfoList.size() - 3; i < contactInfoList.size(); i++) {
                        tempList.add(contactInfoList.get(i));
                    }
                    contactInfoList.clear();
                    contactInfoList.addAll(tempList);
                }
            }

            for (MailContactInfo contactInfo : contactInfoList){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(1);
                temp.setMailContactInfo(contactInfo);
                searchMailInfoList.add(temp);
            }

            //更多联系人
            if(!isShowMoreContatcts && contactInfoList.size() == 3) {
                SearchMailInfo temp1 = new SearchMailInfo();
                temp1.setType(4);
                temp1.setTypeStyle(2);
                // contactInfoList.size() + size1 is just past the last contact row: with size1 of
                // 5 and contacts at 5, 6 and 7, "more" lands at 8.
                searchMailInfoList.add(contactInfoList.size() + size1, temp1);
            }

            //联系人添加分组头部
            if(size1 < searchMailInfoList.size()){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(2);
                searchMailInfoList.add(size1, temp);
            }

            // Start index of the file section, used the same way as size1.
            int size2 = searchMailInfoList.size();


            //结果3 附件
            List<MailFile> mailFileList = MailFileStore.getInstance().searchByFileNameLimited(emailAccount,keyword, 3);

            if(!isShowMoreMailFile) {
                List<MailFile> tempList = new ArrayList<>();
                if (mailFileList.size() > 3) {
                    for (int i = mailFileList.size() - 3; i < mailFileList.size(); i++) {
                        tempList.add(mailFileList.get(i));
                    }
                    mailFileList.clear();
                    mailFileList.addAll(tempList);
                }
            }

            for (MailFile mailFile : mailFileList) {
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(2);
                temp.setMailFile(mailFile);
                searchMailInfoList.add(temp);
            }

            //更多附件
            if(!isShowMoreMailFile && mailFileList.size() == 3) {
                SearchMailInfo temp2 = new SearchMailInfo();
                temp2.setType(4);
                temp2.setTypeStyle(3);
                // Just past the last file row, mirroring the contact case.
                searchMailInfoList.add(mailFileList.size() + size2, temp2);
            }

            //结果列表添加分组头部
            if(size2 < searchMailInfoList.size()){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(3);
                searchMailInfoList.add(size2, temp);
            }

        }else {
            // Contact-only mode builds the full contact list, with no "more" row and no mail or
            // file section.
            List<MailContactInfo> contactInfoList = contactStore.searchContacts(emailAccount,keyword);

            //结果2 联系人
            for (MailContactInfo contactInfo : contactInfoList){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(1);
                temp.setMailContactInfo(contactInfo);
                searchMailInfoList.add(temp);
            }

            //联系人添加分组头部
            if(searchMailInfoList.size() > 0){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(2);
                searchMailInfoList.add(0,temp);
            }
        }


        return searchMailInfoList;
    }

    /**
     * The section is chosen by type: "moreMail", "moreContacts" or "moreMailFile". Any other value
     * returns an empty list, and type must not be null because equals is called on it. A section
     * with rows gets its header at index 0, using the same type and typeStyle values as search.
     */
    public List<SearchMailInfo> loadMore(String keyWord, String type, MailMessageInfoQuery messageQuery, List<String> emailAccount, MessageMetaQuery metaQuery, MailContactStore contactStore ) {
        List<SearchMailInfo> searchMailInfoList = new ArrayList<>();

        if (type.equals("moreMail")){

            List<MailMessageInfo> messages;
            List<MessageMeta> metaList = new ArrayList<>();

            //结果1 邮件数据
            List<MailMessageInfo> messageInfoList = new ArrayList<>();
            messages = messageQuery.searchByKeyword(emailAccount,keyWord);

            if(messages != null && messages.size() >0){
                messageInfoList.addAll(messages);
                List<String> idList = new ArrayList<>();
                for (MailMessageInfo messageInfo : messageInfoList){
                    if(!idList.contains(messageInfo.getTrackId())){
                        idList.add(messageInfo.getTrackId());
                        // Uses the unlimited listByTrackTitle, but still keeps only the first meta
                        // per track, and no thread is trimmed.
                        List<MessageMeta> DBMetaList = metaQuery.listByTrackTitle(emailAccount,messageInfo.getTrackId(),messageInfo.getTitle());

                        if(DBMetaList != null && DBMetaList.size() > 0){
                            metaList.add(DBMetaList.get(0));
                        }
                    }
                }
            }

            for(MessageMeta meta : metaList){
                SearchMailInfo searchMailInfo = new SearchMailInfo();
                searchMailInfo.setType(0);
                searchMailInfo.setMessageMeta(meta);
                searchMailInfoList.add(searchMailInfo);
            }

            //邮件添加分组头部
            if(searchMailInfoList.size() > 0){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(1);
                searchMailInfoList.add(0,temp);
            }
        }else if(type.equals("moreContacts")) {
            List<MailContactInfo> contactInfoList = contactStore.searchContacts(emailAccount,keyWord);

            //结果2 联系人
            for (MailContactInfo contactInfo : contactInfoList) {
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(1);
                temp.setMailContactInfo(contactInfo);
                searchMailInfoList.add(temp);
            }

            //联系人添加分组头部
            if(searchMailInfoList.size() > 0){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(2);
                searchMailInfoList.add(0,temp);
            }

        }else if(type.equals("moreMailFile")) {
            //结果3 附件
            List<MailFile> mailFileList = MailFileStore.getInstance().searchByFileName(emailAccount,keyWord);
            // All matching files are listed, in the order the store returns them.
            for (MailFile mailFile : mailFileList) {
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(2);
                temp.setMailFile(mailFile);
                searchMailInfoList.add(temp);
            }

            //结果列表添加分组头部
            if(searchMailInfoList.size() > 0){
                SearchMailInfo temp = new SearchMailInfo();
                temp.setType(3);
                temp.setTypeStyle(3);
                searchMailInfoList.add(0,temp);
            }

        }

        return searchMailInfoList;
    }
}
