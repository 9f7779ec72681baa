package com.quavozo.landlord.api;

/**
 * 本地 api 的应答, 内容就是 T 本身
 */
public class ApiResponseLocal<T> {
    /**
     * Holds only the entity, with no status code or frame fields.
     */
    private T mEntity;

    public T getEntity() {
        return mEntity;
    }

    public void setEntity(T entity) {
        mEntity = entity;
    }
}
