/*
 * Contract for running a query for a model, with results or errors delivered through the callback
 * instead of a return value.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.ui.services.IServiceCallBack;

public interface ISearchBase {

    public void query(String modelname, String query, IServiceCallBack callBack);
}
