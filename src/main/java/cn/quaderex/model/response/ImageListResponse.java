/* The images of a series; each entry holds the address of its jpeg and its corner details. */
package cn.quaderex.model.response;

import cn.quaderex.dcmlib.bean.CornerInfoBean;

public class ImageListResponse {
    public static class ImageListEntity {
        private ImageResult imageResult;
        private CornerInfoBean cornerInfo;

        public ImageResult getImageResult() {
            return imageResult;
        }

        public CornerInfoBean getCornerInfo() {
            return cornerInfo;
        }
    }

    public static class ImageResult {
        private String jpeg;

        public String getJpeg() {
            return jpeg;
        }
    }
}
