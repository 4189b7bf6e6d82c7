/*
 * Holds no data; only its type identifies it.
 */
package app.auth.model

class OpenTermsAndConditionsEvent
