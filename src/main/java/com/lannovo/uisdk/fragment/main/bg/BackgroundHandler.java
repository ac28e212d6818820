/*
 * Implements the IBg background callbacks with empty bodies, keeping a listener and its own
 * EditModel, plus a private helper that shifts an image's show angle.
 */
package com.lannovo.uisdk.fragment.main.bg;

import com.lannovo.uisdk.data.model.EditModel;
import com.lannovo.uisdk.listener.ImageHandlerListener;
import com.alvaza.models.PEImageObject;

/**
 * 背景 处理类
 */
public class BackgroundHandler implements IBg {

    private ImageHandlerListener mVideoEditorHandler;
    private EditModel mEditModel;


    public BackgroundHandler(ImageHandlerListener videoEditorHandler) {
        mVideoEditorHandler = videoEditorHandler;
        mEditModel = new EditModel();

    }

    @Override
    public void onRotate() {
    }

    @Override
    public void onMirrorUpDown() {

    }

    @Override
    public void onMirrorLeftright() {

    }

    @Override
    public void onDelete() {

    }


    /**
     * Adds 180 degrees when isRotate is true, otherwise subtracts 90; the result is not wrapped,
     * so a show angle of 0 becomes 180 or -90.
     */
    private void onSetRotate(boolean isRotate, PEImageObject imageObject) {
        int nRotate = imageObject.getShowAngle();
        if (isRotate) {
            nRotate += 180;
            imageObject.setShowAngle(nRotate);
        } else {
            nRotate -= 90;
            imageObject.setShowAngle(nRotate);

        }
    }


}
