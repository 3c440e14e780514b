/*
 * Stand-in server, part of stubs/: the accounts every part of the replacement server shares, kept
 * in memory and seeded with a few users whose logins the README lists. Each routes class keeps
 * the rest of its own data.
 */
package com.garvirel.server;

import com.garvirel.core.model.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** One account: its id, login and the profile the app shows. */
    public static class Account {
        public final int id;
        public String mobile;
        public String password;
        public final User profile = new User();

        Account(int id, String mobile, String password, String name) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            profile.setMobile(mobile);
            profile.setDisplayname(name);
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** The last code sent to each mobile number. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    private int nextId = 1;

    /** The other parts of the server, so that one part can look up another's data. */
    public AccountRoutes people;
    public DemandRoutes demands;
    public OrgRoutes orgs;
    public TreeRoutes trees;

    public Store() {
        addAccount("13800000001", "123456", "Alice");
        addAccount("13800000002", "123456", "Bob");
        addAccount("13800000003", "123456", "Carol");
    }

    public synchronized Account addAccount(String mobile, String password, String name) {
        Account account = new Account(nextId++, mobile, password, name);
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account account(int id) {
        return accounts.get(id);
    }

    /** The account of the calling user, from the form's userid; refuses a call without one. */
    public Account caller(Form form) {
        Account account = account(form.num("userid", 0));
        if (account == null) {
            throw new Failure("please log in", "login");
        }
        return account;
    }

    public synchronized Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }
}
