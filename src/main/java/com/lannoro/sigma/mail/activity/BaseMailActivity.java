/*
 * Base for mail screens: it gives each one an empty list of mail addresses and a list of accounts.
 */
package com.lannoro.sigma.mail.activity;

import com.lannoro.sigma.activity.CustomActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMailActivity extends CustomActivity {
    protected List<String> mailAddresses = new ArrayList<>();
    protected List<String> accountList = new ArrayList<>();
}
