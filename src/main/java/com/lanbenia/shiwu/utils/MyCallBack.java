/*
 * Result callback whose hooks all default to no-ops, so subclasses override only what they need.
 */
package com.lanbenia.shiwu.utils;

/**
 * 自定义结果基类
 *
 * @param <T> 传递类型
 */
public abstract class MyCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T obj) {
    }

    public void onFail(String msg) {
    }

    public void onFinish() {
    }
}
