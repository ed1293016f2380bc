package com.braratro.croqueta.CustomViews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.braratro.croqueta.Interfaces.SmileInterface;
import com.braratro.croqueta.Utils.Application;

import java.util.HashMap;

/**
 * Follows one face found by the detector (SmileCameraActivity makes one tracker per face). While
 * the face is seen, Application.faces holds its id -> smiling probability and the face is framed
 * on the overlay; when it is lost it is removed from both. Each change is reported to the smile
 * listener.
 */
public class GraphicFaceTracker extends Tracker<Face> {

    // Static so the activity can register before the detector creates any tracker.
    private static SmileInterface listener;

    private GraphicOverlay overlay;
    private FaceGraphic faceGraphic = new FaceGraphic();
    private int faceId;

    public GraphicFaceTracker(GraphicOverlay overlay) {
        this.overlay = overlay;
    }

    public static void setSmileListener(SmileInterface smileListener) {
        listener = smileListener;
    }

    @Override
    public void onNewItem(int id, Face face) {
        faceId = id;
        keepFace(face);
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detections, Face face) {
        keepFace(face);
    }

    @Override
    public void onMissing(Detector.Detections<Face> detections) {
        removeFace();
    }

    @Override
    public void onDone() {
        removeFace();
    }

    private void keepFace(Face face) {
        // An uncomputed probability is -1, which never counts as a smile.
        Application.getInstance().faces.put(faceId, face.getIsSmilingProbability());
        faceGraphic.face = face;
        // SmileCameraActivity drops its overlay in onDestroy, so a late tracker may have none.
        if (overlay != null) overlay.add(faceGraphic);
        notifySmiles();
    }

    private void removeFace() {
        Application.getInstance().faces.remove(faceId);
        if (overlay != null) overlay.remove(faceGraphic);
        notifySmiles();
    }

    /**
     * Passes the number of faces smiling above 0.6, the rule SmileCameraActivity counts by.
     */
    private void notifySmiles() {
        int smiles = 0;
        HashMap<Integer, Float> faces = Application.getInstance().faces;
        for (Float probability : faces.values()) {
            if (probability != null && probability > 0.6) smiles++;
        }
        if (listener != null) listener.smilesDetected(smiles);
    }

    /**
     * A frame around the face, from its position and size in the camera picture.
     */
    private static class FaceGraphic extends GraphicOverlay.Graphic {

        private volatile Face face;
        private Paint paint = new Paint();

        FaceGraphic() {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        public void draw(Canvas canvas, GraphicOverlay overlay) {
            Face face = this.face;
            if (face == null) return;
            PointF position = face.getPosition();
            canvas.drawRect(overlay.scaleX(position.x), overlay.scaleY(position.y),
                    overlay.scaleX(position.x + face.getWidth()), overlay.scaleY(position.y + face.getHeight()), paint);
        }
    }
}
