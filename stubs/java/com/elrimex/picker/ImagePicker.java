// Stand-in for the image picker's ImagePicker (com.elrimex.picker), written for this project: the
// settings ImageGridActivity reads.
package com.elrimex.picker;

public class ImagePicker {

    /** Result code and extra of ImageGridActivity's answer: the picked paths. */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    /** Extra of the request: paths already selected (multi mode). */
    public static final String EXTRA_SELECTED_IMAGES = "IMAGES";

    private static ImagePicker sInstance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private int selectLimit = 9;
    private ImageCropView.Style style = ImageCropView.Style.RECTANGLE;
    private boolean multiMode = true;
    private boolean crop = true;
    private int focusWidth = 800;
    private int focusHeight = 800;
    private int outPutX = 800;
    private int outPutY = 800;

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public ImageCropView.Style getStyle() {
        return style;
    }

    public void setStyle(ImageCropView.Style style) {
        this.style = style;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
