// Stand-in for afinal's AjaxCallBack (not served): the result callback of a FinalHttp request, run on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
