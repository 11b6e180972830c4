package com.galdedor.mangaslayer.data.glide;

import glidemodule.AppGlideModule;

/**
 * There are no overrides, so every option keeps the base module's defaults.
 */
public final class GlideAppModule extends AppGlideModule {
}
