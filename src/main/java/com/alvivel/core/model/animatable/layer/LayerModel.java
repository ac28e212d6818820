package com.alvivel.core.model.animatable.layer;

import com.alvivel.core.model.animatable.AnimatableColorValue;
import com.alvivel.core.model.animatable.AnimatableFloatValue;
import com.alvivel.core.model.animatable.AnimatablePointValue;

import java.util.List;

/**
 * A layer of an animation composition, as far as its effects go.
 */
public class LayerModel {
    private final List<EffectModel> effects;

    public LayerModel(List<EffectModel> effects) {
        this.effects = effects;
    }

    public List<EffectModel> getEffects() {
        return effects;
    }

    /**
     * One effect of the layer: its type and sub-type, its name and its properties in order.
     */
    public static class EffectModel {
        private final int type;
        private final int subType;
        private final String name;
        private final List<Property> properties;

        public EffectModel(int type, int subType, String name, List<Property> properties) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.properties = properties;
        }

        public int getType() {
            return type;
        }

        public int getSubType() {
            return subType;
        }

        public List<Property> getProperties() {
            return properties;
        }

        /**
         * Whether the effect's name contains the given name, ignoring case.
         */
        public boolean matchesName(String match) {
            return name != null && match != null && name.toLowerCase().contains(match.toLowerCase());
        }
    }

    public abstract static class Property {
    }

    public static class FloatProperty extends Property {
        private final AnimatableFloatValue animatable;

        public FloatProperty(AnimatableFloatValue animatable) {
            this.animatable = animatable;
        }

        public AnimatableFloatValue getAnimatable() {
            return animatable;
        }
    }

    public static class PointProperty extends Property {
        private final AnimatablePointValue animatable;

        public PointProperty(AnimatablePointValue animatable) {
            this.animatable = animatable;
        }

        public AnimatablePointValue getAnimatable() {
            return animatable;
        }
    }

    public static class ColorProperty extends Property {
        private final float[] color;

        public ColorProperty(float[] color) {
            this.color = color;
        }

        public float[] getColor() {
            return color;
        }
    }

    public static class AnimatedColorProperty extends Property {
        private final AnimatableColorValue animatable;

        public AnimatedColorProperty(AnimatableColorValue animatable) {
            this.animatable = animatable;
        }

        public AnimatableColorValue getAnimatable() {
            return animatable;
        }
    }

    public static class BooleanProperty extends Property {
        private final boolean value;

        public BooleanProperty(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}
