/*
 * Carries one parsed server answer; data stays null unless success is true and the caller fills
 * it.
 */
package com.wellaren.common.service;

/**
 * The answer of a service call: the data on success, otherwise the server's message.
 */
public final class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;
}
