// Stand-in for the image library's image view, under the name the app's layouts use: shows the
// image its controller names, a drawable resource at once or a URL's image loaded off the main
// thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.facebook.imagepipeline.l.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    /** What a view shows: an image request, and whether the image fades in. */
    public static final class Controller {
        public final b_2 request;
        final boolean fadeIn;

        public Controller(b_2 request, boolean fadeIn) {
            this.request = request;
            this.fadeIn = fadeIn;
        }
    }

    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(final Controller controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        if (controller.request.uri == null) {
            setImageResource(controller.request.resId);
            return;
        }
        setImageDrawable(null);
        new Thread(() -> {
            try (InputStream in = new URL(controller.request.uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (this.controller == controller) {
                        setImageBitmap(bitmap);
                        if (controller.fadeIn) {
                            AlphaAnimation animation = new AlphaAnimation(0, 1);
                            animation.setDuration(300);
                            startAnimation(animation);
                        }
                    }
                });
            } catch (IOException e) {
                Log.w("SimpleDraweeView", "Image not loaded: " + controller.request.uri, e);
            }
        }, "SimpleDraweeView").start();
    }
}
