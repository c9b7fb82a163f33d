/*
 * Insert, update, delete and clear operations over values of T.
 */
package org.jz.virtual.db.manager;

public interface DataService<T> {

    long insertApp(T t);

    int updateApp(T t);

    int deleteApp(T t);

    void clearTable();
}
