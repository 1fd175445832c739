package com.ralsatia.ralsatia.network;

/**
 * The old versions' name for ApiCallback: doSuccess gets the entity, doFailure the error message.
 */
public abstract class NetworkCallBack<T extends BaseEntity> extends ApiCallback<T> {

    public NetworkCallBack(Class<T> entityClass) {
        super(entityClass);
    }

    public abstract void doSuccess(T entity);

    public void doFailure(String msg) {
    }

    public void doFailure(int errorType, String msg) {
        doFailure(msg);
    }

    @Override
    public void onEntity(T entity) {
        doSuccess(entity);
    }

    @Override
    public void onError(int type, String errorMessage) {
        doFailure(type, errorMessage);
    }
}
