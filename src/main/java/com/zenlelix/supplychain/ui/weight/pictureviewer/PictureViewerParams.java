package com.zenlelix.supplychain.ui.weight.pictureviewer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What {@link ImagePagerActivity} shows: the image urls, the first page, the page indicator, long
 * press to save, and the image shown when one fails to load. Built through {@link Builder}.
 */
public class PictureViewerParams implements Serializable {

    ArrayList<String> imageUrls = new ArrayList<>();
    int position;
    boolean indicatorVisible;
    boolean downloadEnabled;
    int errorImage;

    public static class Builder {

        private final PictureViewerParams params = new PictureViewerParams();

        public Builder setImageUrls(ArrayList<String> imageUrls) {
            params.imageUrls = imageUrls;
            return this;
        }

        public Builder setPosition(int position) {
            params.position = position;
            return this;
        }

        public Builder setIndicatorVisible(boolean indicatorVisible) {
            params.indicatorVisible = indicatorVisible;
            return this;
        }

        public Builder setDownloadEnabled(boolean downloadEnabled) {
            params.downloadEnabled = downloadEnabled;
            return this;
        }

        /**
         * @param errorImage 加载失败时显示的图片资源id
         */
        public Builder setErrorImage(int errorImage) {
            params.errorImage = errorImage;
            return this;
        }

        public PictureViewerParams build() {
            return params;
        }
    }
}
