package com.obsatro.stubs.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the user store behind the sign-in (OAuth) server and the services backend: the
 * accounts that the services backend creates, and the access and refresh tokens that sign-in hands
 * out for them. NavCloud, GOR and the service-rights call check their tokens here.
 */
public final class Accounts {
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    public static final class Account {
        public final String id = UUID.randomUUID().toString();
        public final String email;
        final String password;
        public final String country;
        public final long createdMillis = System.currentTimeMillis();

        Account(String email, String password, String country) {
            this.email = email;
            this.password = password;
            this.country = country;
        }
    }

    static final class Token {
        final Account account;
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        final long expiresMillis = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;

        Token(Account account) {
            this.account = account;
        }
    }

    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Token> byAccess = new ConcurrentHashMap<>();
    private final Map<String, Token> byRefresh = new ConcurrentHashMap<>();

    /** @return the new account, or null when the e-mail is taken (case-insensitive). */
    public synchronized Account create(String email, String password, String country) {
        String key = email.trim().toLowerCase();
        if (byEmail.containsKey(key)) {
            return null;
        }
        Account account = new Account(email.trim(), password, country);
        byEmail.put(key, account);
        return account;
    }

    /** @return a new token when e-mail and password match an account, else null. */
    Token signIn(String email, String password) {
        Account account = email == null ? null : byEmail.get(email.trim().toLowerCase());
        if (account == null || !account.password.equals(password)) {
            return null;
        }
        return issue(account);
    }

    /** A refresh token is good once: it is swapped for a new pair. */
    Token refresh(String refreshToken) {
        Token old = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (old == null) {
            return null;
        }
        byAccess.remove(old.access);
        return issue(old.account);
    }

    private Token issue(Account account) {
        Token token = new Token(account);
        byAccess.put(token.access, token);
        byRefresh.put(token.refresh, token);
        return token;
    }

    /** @return the live token for an access-token string, or null (unknown or expired). */
    Token token(String accessToken) {
        Token token = accessToken == null ? null : byAccess.get(accessToken);
        return token != null && token.expiresMillis > System.currentTimeMillis() ? token : null;
    }

    /** @return the account an access token was handed out for, or null. */
    public Account account(String accessToken) {
        Token token = token(accessToken);
        return token == null ? null : token.account;
    }
}
