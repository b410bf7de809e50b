// Stand-in for Answers' CustomEvent (Fabric's Answers is not served).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        attributes.put("event", eventName);
    }
}
