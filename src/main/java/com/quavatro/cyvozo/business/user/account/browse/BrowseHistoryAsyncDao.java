/*
 * Wraps each synchronous BrowseHistoryDao operation in an RxJava Observable, so the database work
 * runs on the io scheduler and only once something subscribes. Every method starts from
 * Observable.just(0) and ignores that seed value. It maps the seed to the DAO call and applies
 * subscribeOn(Schedulers.io()), and the resulting row count, row id or page list is the single
 * item emitted. Callers reach one lazily created shared instance through getInstance.
 */
package com.quavatro.cyvozo.business.user.account.browse;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BrowseHistoryAsyncDao
{

    private static BrowseHistoryAsyncDao instance = null;

    public BrowseHistoryAsyncDao()
    {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer one from each creating an
     * instance.
     */
    public static BrowseHistoryAsyncDao getInstance()
    {
        if(instance == null)
        {
            synchronized(BrowseHistoryAsyncDao.class)
            {
                if(instance == null)
                    instance = new BrowseHistoryAsyncDao();
            }
        }
        return instance;
    }

    public Observable<Integer> deleteBrowseRecordAsync(final int id)
    {
        // The map function casts its argument and hands off to execute; nothing runs before
        // subscription, so each new subscriber repeats the delete.
        return Observable.just(Integer.valueOf(0)).map(new Func1() {

            public Integer execute(Integer integer)
            {
                return Integer.valueOf(BrowseHistoryDao.deleteBrowseRecord(id));
            }

            @Override
            public Object call(Object obj)
            {
                return execute((Integer)obj);
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Integer> deleteExpiredRecordsAsync()
    {
        return Observable.just(Integer.valueOf(0)).map(new Func1() {

            public Integer execute(Integer integer)
            {
                return Integer.valueOf(BrowseHistoryDao.deleteExpiredRecords());
            }

            @Override
            public Object call(Object obj)
            {
                return execute((Integer)obj);
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Integer> saveBrowseRecordAsync(final UserModel user)
    {
        return Observable.just(Integer.valueOf(0)).map(new Func1() {

            public Integer execute(Integer integer)
            {
                return Integer.valueOf(BrowseHistoryDao.saveBrowseRecord(user));
            }

            @Override
            public Object call(Object obj)
            {
                return execute((Integer)obj);
            }

        }).subscribeOn(Schedulers.io());
    }

    public Observable<Integer> deleteAllRecordsAsync()
    {
        return Observable.just(Integer.valueOf(0)).map(new Func1() {

            public Integer execute(Integer integer)
            {
                return Integer.valueOf(BrowseHistoryDao.deleteAllRecords());
            }

            @Override
            public Object call(Object obj)
            {
                return execute((Integer)obj);
            }

        }).subscribeOn(Schedulers.io());
    }

    /**
     * page is 1-based; for a page below 1 the DAO returns an empty list instead of failing.
     */
    public Observable<ArrayList<BrowseHistoryItem>> queryBrowseListAsync(final int page, final int count)
    {
        return Observable.just(Integer.valueOf(0)).map(new Func1() {

            public ArrayList<BrowseHistoryItem> execute(Integer integer)
            {
                return BrowseHistoryDao.queryBrowseList(page, count);
            }

            @Override
            public Object call(Object obj)
            {
                return execute((Integer)obj);
            }

        }).subscribeOn(Schedulers.io());
    }
}
