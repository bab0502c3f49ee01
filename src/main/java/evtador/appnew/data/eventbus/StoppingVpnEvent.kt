/*
 * Event with no data; its type alone is the signal to subscribers.
 */
package evtador.appnew.data.eventbus

class StoppingVpnEvent
