/*
 * Checked exception that carries only a message.
 */
package com.ixbetor.shop.errors;

public class ShopException extends Exception {

	public ShopException(String message) {
		super(message);
	}

}
