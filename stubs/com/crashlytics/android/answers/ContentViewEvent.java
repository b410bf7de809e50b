// Stand-in for Answers' ContentViewEvent (Fabric's Answers is not served).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {
    public ContentViewEvent putContentName(String contentName) {
        attributes.put("content", contentName);
        return this;
    }
}
