/*
 * A slider captcha from the server: the token to send back with the answer and the image pair
 * (background, cut piece and its position).
 */
package cn.quaderex.model.entity;

public class VerifyImagesBean {
    private String token;
    private VerifyImageBean verifyImage;

    public String getToken() {
        return token;
    }

    public VerifyImageBean getVerifyImage() {
        return verifyImage;
    }

    public static class VerifyImageBean {
        private String srcImage;
        private String cutImage;
        private int xposition;
        private int yposition;

        public String getSrcImage() {
            return srcImage;
        }

        public String getCutImage() {
            return cutImage;
        }

        public int getXposition() {
            return xposition;
        }

        public int getYposition() {
            return yposition;
        }
    }
}
