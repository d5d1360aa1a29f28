/*
 * Database entity with nothing but an auto-incremented Long id, which stays null until UserDao
 * writes the inserted row id back.
 */
package com.tellenia.androidapp.gen;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class User {
    @Id(autoincrement = true)
    private Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
