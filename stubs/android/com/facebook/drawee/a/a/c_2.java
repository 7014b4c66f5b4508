// Stand-in for the image library's controller builder, under the obfuscated name the app calls:
// a(request) names the image, a(boolean) whether it fades in, a(oldController) the view's current
// controller, which c() keeps when it already shows that image.
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.l.b_2;

import java.util.Objects;

public final class c_2 {
    private b_2 request;
    private boolean fadeIn;
    private SimpleDraweeView.Controller oldController;

    c_2() {
    }

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public c_2 a(SimpleDraweeView.Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    public SimpleDraweeView.Controller c() {
        if (oldController != null && Objects.equals(oldController.request.uri, request.uri)
                && oldController.request.resId == request.resId) {
            return oldController;
        }
        return new SimpleDraweeView.Controller(request, fadeIn);
    }
}
