package event

/**
 * Teen mode was turned off.
 */
class ExitEvent
