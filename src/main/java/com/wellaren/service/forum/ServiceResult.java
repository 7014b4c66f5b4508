/*
 * Filled by ForumAccountStore: success and message come straight from the answer, data from the
 * calling method.
 */
package com.wellaren.service.forum;

/**
 * What the forum server answered: whether it succeeded, its data, and its message, if any.
 */
public final class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;
}
