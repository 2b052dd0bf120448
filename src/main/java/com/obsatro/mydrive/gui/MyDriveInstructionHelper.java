package com.obsatro.mydrive.gui;

import android.view.View;
import android.widget.TextView;

import com.obsatro.mydrive.R;

/**
 * Fills one numbered instruction step (layout connect_instruction_step) of an instructions screen.
 */
public final class MyDriveInstructionHelper {
    private MyDriveInstructionHelper() {
    }

    /**
     * Sets the number and text of the step whose root has stepRootId; a non-zero iconRes is shown
     * after the text.
     */
    public static void setInstructionStep(View root, int stepRootId, int stepNumber, int stepTextRes, int iconRes) {
        View step = root.findViewById(stepRootId);
        TextView number = step.findViewById(R.id.tv_step_number);
        number.setText(String.valueOf(stepNumber));
        TextView text = step.findViewById(R.id.tv_step_text);
        text.setText(stepTextRes);
        if (iconRes != 0) {
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0);
        }
    }
}
