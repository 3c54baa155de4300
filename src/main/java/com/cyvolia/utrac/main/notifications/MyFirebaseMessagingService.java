/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.cyvolia.utrac.main.notifications;

public class MyFirebaseMessagingService {
}
