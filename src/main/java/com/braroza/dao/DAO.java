/*
 * Generic storage contract: varargs insert returns a long array; query and delete take separate
 * parameter types.
 */
package com.braroza.dao;

import java.util.List;

public interface DAO<T, QueryParam, DeleteParam> {

    public long[] insert(T... t);

    public void update(T... t);

    public List<T> query(QueryParam... params);

    public void delete(DeleteParam... params);

}
