/*
 * Parses the body with fastjson into an ArrayResult whose list elements are of the class passed
 * in, so onResponse receives a typed list.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

/**
 * Answer whose "data" is a list of the given class.
 */
public abstract class ArrayResultCallback<T> extends BaseCallback<ArrayResult<T>> {
    private final Class<T> clazz;

    public ArrayResultCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public ArrayResult<T> parse(String body) {
        // The TypeReference built from clazz supplies the element type that erasure would
        // otherwise lose.
        return JSON.parseObject(body, new TypeReference<ArrayResult<T>>(clazz) {
        });
    }
}
