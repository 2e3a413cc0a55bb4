/*
 * Stateless marker event, posted to EventBus when the volume fade stops the service.
 */
package app.event

class StopEvent
