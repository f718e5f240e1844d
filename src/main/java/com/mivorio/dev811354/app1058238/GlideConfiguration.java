package com.mivorio.dev811354.app1058238;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.a_2;

/**
 * Changes one option on the builder it is handed. Nothing else is set.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(f_2 builder) {
        builder.g = a_2.PREFER_ARGB_8888;
    }
}
