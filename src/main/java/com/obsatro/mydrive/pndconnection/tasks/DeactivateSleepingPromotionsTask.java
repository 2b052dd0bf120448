/*
 * Turns sleeping promotions off for the given muid by delegating to SleepingPromotionsTask with
 * false.
 */
package com.obsatro.mydrive.pndconnection.tasks;

public class DeactivateSleepingPromotionsTask {
    public static SleepingPromotionsTask.SleepingPromotionsResult execute(String muid) {
        return SleepingPromotionsTask.execute(muid, false);
    }
}
