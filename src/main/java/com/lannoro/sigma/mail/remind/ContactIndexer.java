/*
 * Turns mail contacts into a flat list for a sectioned contact view. Each contact gets a sort key,
 * the list is sorted with the given comparator, and a header item of type 1 goes in front of each
 * run of equal keys. The distinct keys, in list order, are published to the static
 * SideBar.letters. Null or empty input returns an empty list and leaves SideBar.letters unchanged.
 */
package com.lannoro.sigma.mail.remind;

import android.text.TextUtils;

import com.lannoro.sigma.mail.contactslist.Contact;
import com.lannoro.sigma.mail.contactslist.ContactComparator;
import com.lannoro.sigma.mail.contactslist.SideBar;
import com.lannoro.sigma.mail.model.MailContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactIndexer {
    private static ContactIndexer instance = new ContactIndexer();

    public static ContactIndexer getInstance() {
        return instance;
    }

    public List<Contact> buildSectionedList(List<MailContactInfo> list, ContactComparator comparator, SideBar sideBar) {

        List<Contact> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            Contact contact;

            List<Contact> contacts = new ArrayList<>();
            contacts = toContactItems(list);

            Collections.sort(contacts, comparator);
            for (Contact item2 : contacts) {
                // Example: sorted keys A, A, B give header A, A, A, header B, B. Each header
                // copies the key, color and owner email of the first contact in its run.
                if (!result.isEmpty() && !item2.getSortKey().equals(result.get(result.size() - 1).getSortKey())) {
                    contact = new Contact();
                    contact.setUserPhotoColor(item2.getUserPhotoColor());
                    contact.setSortKey(item2.getSortKey());
                    contact.setOwnerEmail(item2.getOwnerEmail());
                    // 1: 分组头
                    contact.setType(1);
                    result.add(contact);
                    result.add(item2);
                } else {
                    // The first contact always gets a header, because there is no earlier key to
                    // compare it with.
                    if (result.isEmpty()) {
                        contact = new Contact();
                        contact.setUserPhotoColor(item2.getUserPhotoColor());
                        contact.setSortKey(item2.getSortKey());
                        contact.setOwnerEmail(item2.getOwnerEmail());
                        contact.setType(1);
                        result.add(contact);
                    }
                    result.add(item2);
                }
            }

            List<String> sections = new ArrayList<>();
            for (Contact sectionItem : result) {
                // Each run of equal sort keys starts with its header, so a key is added only when
                // it differs from the last one added.
                if (sections.isEmpty() || !sectionItem.getSortKey().equals(sections.get(sections.size() - 1))) {
                    sections.add(sectionItem.getSortKey());
                }
            }
            String[] sectionArr = new String[sections.size()];
            for (int i = 0; i < sections.size(); i++) {
                sectionArr[i] = sections.get(i);
            }
            // A static field, so the last list built sets the side bar letters for all users of
            // SideBar.
            SideBar.letters = sectionArr;

        }
        return result;

    }


    private List<Contact> toContactItems(List<MailContactInfo> list) {
        List<Contact> contacts = new ArrayList<>();
        for (MailContactInfo item : list) {
            Contact contactItem = new Contact();
            contactItem.setUserPhotoColor(item.getUserPhotoColor());
            contactItem.setName(item.getName());
            contactItem.setOwnerEmail(item.getOwnerEmail());
            contactItem.setEmail(item.getEmail());
            // 2: 联系人条目
            contactItem.setType(2);
            // Pinned contacts use "*". matches needs the whole string to match, so only a single
            // letter is used, in upper case: "m" gives "M", while "Zh" or a digit gives "#".
            if (item.isTop()) {
                contactItem.setSortKey("*");
            } else {
                if (item.getFirstSpell().matches("[A-Z]") || item.getFirstSpell().matches("[a-z]")) {
                    contactItem.setSortKey(item.getFirstSpell().toUpperCase());
                } else {
                    contactItem.setSortKey("#");
                }
            }
            contacts.add(contactItem);
        }
        return contacts;
    }
}
