/*
 * Callbacks around one request: hooks before and after it, typed success, failure and connection
 * failure.
 */
package com.drarilio.adas.net;

public interface IReponseListener<T> {

	void onSuccess(Result<T> result);

	void onFail(String result);

	void beforeRequest();

	void afterRequest();

	void connectNetworkFail(String reason);
}
