/*
 * Turns sleeping promotions on for the given muid by delegating to SleepingPromotionsTask with
 * true.
 */
package com.obsatro.mydrive.pndconnection.tasks;

public class ActivateSleepingPromotionsTask {
    public static SleepingPromotionsTask.SleepingPromotionsResult execute(String muid) {
        return SleepingPromotionsTask.execute(muid, true);
    }
}
