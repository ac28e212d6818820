package com.dalrivio.common.event

/**
 * Posted on the EventBus to ask the host to switch to its tools tab.
 */
class ChangeEvent
