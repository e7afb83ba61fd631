/*
 * Custom view that records touch points into one Path, draws it with a 5-pixel black, round-joined
 * stroke, and can render its container to a Base64 PNG held in SignatureData. Strokes pile up in
 * the same path until clear resets it.
 */
package com.ixnorex.georep.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.ixnorex.georep.DataObject.SignatureData;
import com.ixnorex.georep.R;

import java.io.ByteArrayOutputStream;

/**
 * A pad that draws the finger's strokes. A stroke enables the Submit button of the dialog that
 * holds the pad again, which its Clear button disables.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint();
    private final Path path = new Path();

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new subpath, so separate strokes are not joined by a line.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as a cancel, are not consumed and leave the Submit button as
                // it was.
                return false;
        }
        // Searches the whole window from its root, so the button can sit anywhere in the dialog
        // around the pad.
        getRootView().findViewById(R.id.btn_id_submit).setEnabled(true);
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        invalidate();
    }

    /**
     * Renders the given view (the pad's container) to a PNG and returns it Base64-encoded.
     */
    public SignatureData save(View view) {
        // Sized from the container's current size, so save must be called after layout;
        // createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        SignatureData signatureData = new SignatureData();
        signatureData.setmImageBlob(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        return signatureData;
    }
}
