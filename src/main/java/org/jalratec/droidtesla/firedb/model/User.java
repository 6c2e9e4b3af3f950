package org.jalratec.droidtesla.firedb.model;

/**
 * A user's public name, stored in Users/{uid}.
 */
public class User {
    public String username;

    public User() {
    }

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
