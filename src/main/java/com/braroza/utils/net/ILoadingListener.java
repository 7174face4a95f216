/*
 * Lets request code show and hide a loading indicator.
 */
package com.braroza.utils.net;

public interface ILoadingListener {
    public void showLoading();
    public void hideLoading();
}
