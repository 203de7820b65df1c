/* The images of a series; each entry holds the address of its jpeg. */
package cn.quaderex.model.response;

public class ImageListResponse {
    public static class ImageListEntity {
        private ImageResult imageResult;

        public ImageResult getImageResult() {
            return imageResult;
        }
    }

    public static class ImageResult {
        private String jpeg;

        public String getJpeg() {
            return jpeg;
        }
    }
}
