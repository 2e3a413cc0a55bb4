/*
 * Carries a single integer value as an immutable event object.
 */
package app.event

class Payload(val value: Int)
