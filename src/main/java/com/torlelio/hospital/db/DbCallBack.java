/*
 * Empty hooks a subclass overrides to learn when a queued database task starts and what it
 * returned.
 */
package com.torlelio.hospital.db;

import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

/**
 * 数据库回调
 */
public abstract class DbCallBack {

    public void start() {
    }

    public void success() {
    }

    public <T> void success(List<T> list) {
    }

    public void success(DbModel model) {
    }

}
