package ui.reveal;

import android.animation.TypeEvaluator;
import android.util.Property;

/**
 * Implemented by a view that can be revealed: it holds a RevealInfo that the reveal animates, and
 * is told when the reveal starts and ends.
 */
public interface RevealView {

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    void onRevealStart();

    void onRevealEnd();

    final class RevealInfo {

        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    // The animated property: reads and writes the view's RevealInfo.
    final class RevealInfoProperty extends Property<RevealView, RevealInfo> {

        public static final RevealInfoProperty INSTANCE = new RevealInfoProperty();

        private RevealInfoProperty() {
            // The name "revealInfo" labels the property; get and set only delegate to the view.
            super(RevealInfo.class, "revealInfo");
        }

        @Override
        public RevealInfo get(RevealView view) {
            return view.getRevealInfo();
        }

        @Override
        public void set(RevealView view, RevealInfo value) {
            view.setRevealInfo(value);
        }
    }

    // Blends two RevealInfos by the animation's fraction.
    final class RevealInfoEvaluator implements TypeEvaluator<RevealInfo> {

        /**
         * Holds no state, so one shared instance serves every animation.
         */
        public static final RevealInfoEvaluator INSTANCE = new RevealInfoEvaluator();

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo start, RevealInfo end) {
            return new RevealInfo(start.centerX + fraction * (end.centerX - start.centerX),
                    start.centerY + fraction * (end.centerY - start.centerY),
                    start.radius + fraction * (end.radius - start.radius));
        }
    }
}
