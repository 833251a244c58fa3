package com.arcsoft.closeli.dhmain2.message.model;

import com.pixplus.aws.R;

/**
 * Kinds of device event messages, each with the timeline event-type codes it covers and its label.
 */
public enum MessageEvent {
    EVENT_MOTION(R.string.message_event_motion, 1, 13),
    EVENT_SOUND(R.string.message_event_sound, 2),
    EVENT_DOORBELL(R.string.message_event_doorbell, 3, 4),
    EVENT_PEOPLE_DETECTION(R.string.message_event_people, 18, 19),
    EVENT_OTHER(R.string.message_event_other, 15);

    private final int labelRes;
    private final int[] codes;

    MessageEvent(int labelRes, int... codes) {
        this.labelRes = labelRes;
        this.codes = codes;
    }

    public int[] getCodes() {
        return codes.clone();
    }

    public int getLabelRes() {
        return labelRes;
    }

    /**
     * The kind that covers an event-type code; unknown codes count as EVENT_OTHER.
     */
    public static MessageEvent fromCode(int code) {
        for (MessageEvent event : values()) {
            for (int c : event.codes) {
                if (c == code) {
                    return event;
                }
            }
        }
        return EVENT_OTHER;
    }
}
