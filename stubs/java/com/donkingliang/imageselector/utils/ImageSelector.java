// Stand-in for ImageSelector (com.donkingliang.imageselector.utils.ImageSelector): opens the system picker through ImageSelectorActivity.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    /** Result extra: ArrayList<String> of picked image file paths. */
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean single;
        private int maxCount = Integer.MAX_VALUE;

        /**
         * The argument is ignored in this stub, so no camera entry is offered, unlike the library,
         * which adds one to its picker when this is true.
         */
        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setMaxSelectCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * Ignored here. There is no preview screen, unlike in the library.
         */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                    .putExtra(ImageSelectorActivity.MAX_COUNT, single ? 1 : maxCount), requestCode);
        }
    }
}
