package event

/**
 * Teen mode was switched: the teen-mode screens close and the pages reload.
 */
class RefreshEvent
