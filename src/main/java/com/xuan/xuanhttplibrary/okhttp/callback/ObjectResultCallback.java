/*
 * Parses the body with fastjson into an ObjectResult whose data is of the class passed in, so
 * onResponse receives a typed object.
 */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * Answer whose "data" is one object of the given class.
 */
public abstract class ObjectResultCallback<T> extends BaseCallback<ObjectResult<T>> {
    private final Class<T> clazz;

    public ObjectResultCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public ObjectResult<T> parse(String body) {
        // The TypeReference built from clazz supplies the data type that erasure would otherwise
        // lose.
        return JSON.parseObject(body, new TypeReference<ObjectResult<T>>(clazz) {
        });
    }
}
