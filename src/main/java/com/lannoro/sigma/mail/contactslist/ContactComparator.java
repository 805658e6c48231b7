/*
 * Orders Contact objects by sort key: "@" comes before every other key, "#" after every other key,
 * and the rest follow String.compareTo. compare casts its raw Object arguments to Contact and
 * delegates to compareContacts.
 */
package com.lannoro.sigma.mail.contactslist;

import java.util.Comparator;

public class ContactComparator implements Comparator {

	@Override
	public int compare(Object arg0, Object arg1) {
		Contact left = (Contact) arg0;
		Contact right = (Contact) arg1;
		return compareContacts(left, right);
	}

	/**
	 * "@"排第一、"#"排最后 
	 */
	public int compareContacts(Contact left, Contact right) {
		// Equal keys are checked first so that two "@" or two "#" contacts compare as 0 rather
		// than -1.
		if (left.getSortKey().equals(right.getSortKey())) {
			return 0;
		} else if (left.getSortKey().equals("@") || right.getSortKey().equals("#")) {
			return -1;
		} else if (left.getSortKey().equals("#") || right.getSortKey().equals("@")) {
			return 1;
		} else {
			return left.getSortKey().compareTo(right.getSortKey());
		}
	}

}
