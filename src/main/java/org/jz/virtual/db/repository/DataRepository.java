/*
 * The same operations as DataService, plus a query returning every row.
 */
package org.jz.virtual.db.repository;

import java.util.List;

public interface DataRepository<T> {

    long insertApp(T t);

    int updateApp(T t);

    int deleteApp(T t);

    void clearTable();

    List<T> queryAll();
}
