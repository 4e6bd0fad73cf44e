package com.telteren.shababmall

/**
 * Event signalling that the current meeting should be finished.
 */
class FinishMeetingEvent
