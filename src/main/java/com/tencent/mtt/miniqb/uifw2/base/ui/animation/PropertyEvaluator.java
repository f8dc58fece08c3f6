/*
 * Interpolates linearly in float, then returns an Integer when the end value is an Integer.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.TypeEvaluator;

/**
 * Interpolates Integer and Float property values.
 */
public class PropertyEvaluator implements TypeEvaluator<Number> {
    @Override
    public Number evaluate(float fraction, Number start, Number end) {
        float value = start.floatValue() + fraction * (end.floatValue() - start.floatValue());
        if (end instanceof Integer) {
            // For example, going from 0 to 10 at fraction 0.25 gives 2.5, which rounds to 3.
            return Math.round(value);
        }
        return value;
    }
}
