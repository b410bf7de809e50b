// Stand-in for Answers' StartCheckoutEvent (Fabric's Answers is not served).
package com.crashlytics.android.answers;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
}
