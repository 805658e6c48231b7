/*
 * Keeps the user's mail accounts, a parallel list of their emails, and which account is selected.
 * updateAccounts replaces both lists and selects the account whose email matches a username,
 * falling back to the first. addAccount appends and selects the new entry. selectAccount switches
 * the selection by email. getActiveNames yields only the selected email, or every email when
 * nothing is selected.
 */
package com.lannoro.sigma.account;

import android.text.TextUtils;

import com.lannoro.sigma.mail.model.MailAccountInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountSelector {

    private List<MailAccountInfo> accounts = new ArrayList<>();
    private List<String> accountNames = new ArrayList<>();
    private MailAccountInfo selectedAccount;

    public String username;
    public String password;

    public AccountSelector(String username,String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * selectedAccount is not reset first. When no email matches, an existing selection is kept,
     * and the first-account fallback applies only when nothing was selected before. getEmail() is
     * called on every entry, so it must not return null.
     */
    public void updateAccounts(List<MailAccountInfo> newAccounts, String username) {
        accounts.clear();
        accountNames.clear();
        for (MailAccountInfo tmp : newAccounts) {
            accounts.add(tmp);
            accountNames.add(tmp.getEmail());
            // With duplicate emails the loop keeps going, so the last matching account wins.
            if (tmp.getEmail().equals(username)) {
                selectedAccount = tmp;
            }
        }
        if (selectedAccount == null && newAccounts.size() > 0) {
            selectedAccount = newAccounts.get(0);
        }
    }
    public void addAccount(MailAccountInfo accountInfo) {
        accounts.add(accountInfo);
        accountNames.add(accountInfo.getEmail());
        selectedAccount = accountInfo;
    }

    public boolean selectAccount(String targetName) {
        boolean changed = false;
        // Returns false when nothing is selected and the target is empty, or when the target
        // equals the selected email. Otherwise the selection is replaced and true is returned,
        // even if findAccount finds no match and the selection ends up null. Example: selected
        // "a@x", target "b@x" that is not in the list: selection becomes null, result true.
        if ((selectedAccount != null || !TextUtils.isEmpty(targetName)) &&
                (selectedAccount == null || !selectedAccount.getEmail().equals(targetName))) {
            selectedAccount = null;
            if (!TextUtils.isEmpty(targetName)) {
                selectedAccount = findAccount(targetName);
            }
            changed = true;
        }
        return changed;
    }

    public MailAccountInfo getSelectedAccount() {
        return selectedAccount;
    }

    public String getSelectedName() {
        return selectedAccount != null ? selectedAccount.getEmail() : null;
    }

    public List<String> getActiveNames() {
        // Arrays.asList gives a fixed-size one-element list, unlike the mutable accountNames
        // returned otherwise.
        return selectedAccount !=null ? Arrays.asList(selectedAccount.getEmail()) : accountNames;
    }

    /**
     * Returns the live internal list, which later updateAccounts or addAccount calls change.
     */
    public List<String> getAccountNames() {
        return accountNames;
    }

    public List<MailAccountInfo> getAccounts() {
        return accounts;
    }

    public int getAccountCount() {
        return accounts.size();
    }

    public MailAccountInfo findAccount(String username) {
        if (!accounts.isEmpty()) {
            for (MailAccountInfo tmp : accounts) {
                if (tmp.getEmail().equals(username)) {
                    return tmp;
                }
            }
        }
        return null;
    }

}
