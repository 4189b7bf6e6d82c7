/*
 * Holds no data; SharedSecret.parse posts one when a secret cannot be read.
 */
package app.auth.model

class ErrorDialogEvent
