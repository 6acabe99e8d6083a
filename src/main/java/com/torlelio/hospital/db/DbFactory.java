/*
 * Runs FinalDb work on one shared background thread, so queued tasks run one at a time in the
 * order submitted. Each method wraps its query in a Runnable that calls the callback's start, runs
 * the query, then passes any result to success, all on that worker thread. The FinalDb is static
 * and set by getInstance, so each call changes the database used by tasks that have not run yet.
 */
package com.torlelio.hospital.db;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * DbModel处理工厂
 */
public class DbFactory {
    /**
     * A single worker, so tasks never overlap and a slow task delays every later one.
     */
    private static final ExecutorService pool = Executors.newSingleThreadExecutor();
    private static FinalDb finalDb;
    private static DbFactory dbFactory = new DbFactory();

    private DbFactory() {
    }

    /**
     * Rebinds the shared finalDb on every call. The returned instance is always the same one.
     */
    public static DbFactory getInstance(FinalDb db) {
        finalDb = db;
        return dbFactory;
    }

    public <T> void sqlExecut(final String sql, final Class<T> c, final DbCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Callbacks run on the pool thread, not the main thread. callBack must be
                // non-null, and an exception from the query skips success.
                callBack.start();
                finalDb.dbexecSQL(c, sql);
                callBack.success();
            }
        };
        pool.execute(runnable);
    }

    public <T> void sqlExecutList(final String sql, final Class<T> c, final DbCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callBack.start();
                List<T> list = finalDb.findAllBySql(c, sql);
                callBack.success(list);
            }
        };
        pool.execute(runnable);
    }

    public void sqlExecutDmList(final String sql, final DbCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callBack.start();
                List<DbModel> list = finalDb.findDbModelListBySQL(sql);
                callBack.success(list);
            }
        };
        pool.execute(runnable);
    }

    public <T> void sqlExecutListByWhere(final String where, final Class<T> c, final DbCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callBack.start();
                List<T> list = finalDb.findAllByWhere(c, where);
                callBack.success(list);
            }
        };
        pool.execute(runnable);
    }

    public <T> void sqlExecutSingle(final String sql, final Class<T> c, final DbCallBack callBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callBack.start();
                // Only this method ensures the table for c exists before running the raw SQL.
                finalDb.checkTablesExist(c);
                DbModel model = finalDb.findDbModelBySQL(sql);
                callBack.success(model);
            }
        };
        pool.execute(runnable);
    }

}
