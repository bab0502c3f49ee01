/*
 * Event that carries one Country to event bus subscribers.
 */
package evtador.appnew.data.eventbus

import evtador.appnew.data.Country

class SelectingCountryEvent(val country: Country)
