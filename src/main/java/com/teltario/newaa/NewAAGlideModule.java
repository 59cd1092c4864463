package com.teltario.newaa;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Lets Glide's annotation processor generate {@link GlideApp}. */
@GlideModule
public final class NewAAGlideModule extends AppGlideModule {
}
