/*
 * Empty subclass of Glide's AppGlideModule that adds no options or components.
 */
package com.galdedor.mangaslayer.data.glide;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideAppModule extends AppGlideModule {
}
