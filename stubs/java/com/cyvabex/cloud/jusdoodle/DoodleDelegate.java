package com.cyvabex.cloud.jusdoodle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Justalk doodle SDK's DoodleDelegate (com.cyvabex.cloud.jusdoodle, no registry
 * package). It keeps the doodle session: the strokes (positions stored as fractions of the canvas
 * width, so another canvas size redraws them in place), page cleans and images sent in it. No peer
 * transport runs here, so what is sent stays in the session; getActionByParseSession and
 * getImageByParseSession replay the session to the callback, as a screen reopened during a session
 * redraws it. stopDoodle ends the session.
 */
public final class DoodleDelegate {

    public interface Callback {
        void getActionAtrr(int actionType, int pageId, float brushWidth, int brushColor);

        void getActionPosition(int index, float x, float y, boolean isLast);

        void recvCleanAction(int pageId);

        void recvImage(String fileName, String filePath, int pageId);

        void selectPageAction(int pageId);
    }

    private static class Action {
        int type;
        int pageId;
        float width;
        int color;
        final List<float[]> points = new ArrayList<float[]>();
    }

    private static Callback sCallback;
    private static int sCanvasWidth = 1;
    private static Action sPending;
    private static final List<Action> sActions = new ArrayList<Action>();
    private static final List<String[]> sImages = new ArrayList<String[]>();

    private DoodleDelegate() {
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    public static void setCanvas(int width) {
        sCanvasWidth = width > 0 ? width : 1;
    }

    public static void createAction() {
        sPending = new Action();
    }

    public static void setActionAttr(int actionType, int reserved, int pageId, float brushWidth, int brushColor) {
        if (sPending != null) {
            sPending.type = actionType;
            sPending.pageId = pageId;
            sPending.width = brushWidth;
            sPending.color = brushColor;
        }
    }

    public static void addActionPosition(float x, float y) {
        if (sPending != null) {
            sPending.points.add(new float[]{x / sCanvasWidth, y / sCanvasWidth});
        }
    }

    public static synchronized void sendAction() {
        if (sPending != null && !sPending.points.isEmpty()) {
            sActions.add(sPending);
        }
        sPending = null;
    }

    public static synchronized void sendCleanAction(int pageId) {
        for (int i = sActions.size() - 1; i >= 0; i--) {
            if (sActions.get(i).pageId == pageId) {
                sActions.remove(i);
            }
        }
    }

    public static synchronized void sendImage(String fileName, String filePath, int pageId) {
        sImages.add(new String[]{fileName, filePath, String.valueOf(pageId)});
    }

    public static void selectPage(int pageId) {
    }

    public static synchronized void getImageByParseSession() {
        if (sCallback == null) {
            return;
        }
        for (String[] image : sImages) {
            sCallback.recvImage(image[0], image[1], Integer.parseInt(image[2]));
        }
    }

    public static synchronized void getActionByParseSession() {
        if (sCallback == null) {
            return;
        }
        for (Action action : sActions) {
            sCallback.getActionAtrr(action.type, action.pageId, action.width, action.color);
            int last = action.points.size() - 1;
            for (int i = 0; i <= last; i++) {
                float[] p = action.points.get(i);
                sCallback.getActionPosition(i, p[0] * sCanvasWidth, p[1] * sCanvasWidth, i == last);
            }
        }
    }

    public static synchronized void stopDoodle() {
        sActions.clear();
        sImages.clear();
        sPending = null;
        sCallback = null;
    }
}
