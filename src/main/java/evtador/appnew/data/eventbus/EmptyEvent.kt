package evtador.appnew.data.eventbus

// Event without data, only to notify event handler about some event
class EmptyEvent
