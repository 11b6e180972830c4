/*
 * Sets up the app update screen. onCreate binds the progress views and both buttons to public
 * fields. It then starts DownloadUpdateCoroutine with this activity and points apkFile at
 * manga_slayer.apk in the app's external files directory. Finally it attaches an
 * UpdateClickListener to each button, with mode 0 on the download button and mode 1 on the install
 * button. The fields are public so the coroutine and the listeners, which receive this activity,
 * can read and change the same views and values.
 */
package com.galdedor.mangaslayer;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlinx.coroutines.BuildersKt;
import com.google.android.material.button.MaterialButton;

import ui.DownloadUpdateCoroutine;
import ui.UpdateClickListener;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateActivity extends AppCompatActivity {
    /**
     * These view fields are null until onCreate assigns them, so code that reaches them earlier
     * gets nothing.
     */
    public LinearLayout progressContainer;
    public TextView downloadSizeView;
    public TextView downloadProgressView;
    public TextView downloadPercentageView;

    public ProgressBar progressBar;
    public MaterialButton downloadUpdateButton;
    public MaterialButton installUpdateButton;

    /**
     * Starts as the empty string rather than null, so readers can use it without a null check.
     */
    public String updateUrl = "";
    /**
     * Null until onCreate sets it to manga_slayer.apk in the app's external files directory.
     */
    public File apkFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // Each findViewById result is checked before the cast. A layout missing one of these ids
        // fails right here with a NullPointerException instead of at a later use.
        View viewById = this.findViewById(R.id.progressContainer);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.progressContainer = (LinearLayout) viewById;
        viewById = this.findViewById(R.id.tv_download_size);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.downloadSizeView = (TextView) viewById;
        viewById = this.findViewById(R.id.tv_download_progress);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.downloadProgressView = (TextView) viewById;
        viewById = this.findViewById(R.id.tv_download_percentage);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.downloadPercentageView = (TextView) viewById;
        viewById = this.findViewById(R.id.progressBar3);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.progressBar = (ProgressBar) viewById;
        viewById = this.findViewById(R.id.btn_download_update);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.downloadUpdateButton = (MaterialButton) viewById;
        viewById = this.findViewById(R.id.btn_install);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.installUpdateButton = (MaterialButton) viewById;
        // The download runs on the IO dispatcher in a new scope that is not tied to this activity,
        // so it is not cancelled when the screen is destroyed. The context and
        // start arguments take their defaults.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DownloadUpdateCoroutine(this, null));
        // If getExternalFilesDir returns null, the File constructor treats the parent as absent
        // and the path becomes just the bare file name.
        File file = new File(this.getExternalFilesDir(null), "manga_slayer.apk");
        apkFile = file;

        // Set click listeners
        UpdateClickListener market = new UpdateClickListener(this, 0);
        View button = this.downloadUpdateButton;
        String propertyName = "downloadUpdateButton";
        // Runs only if the field is still null. throwUninitializedPropertyAccessException always
        // throws, and the throw null after it only ends the branch for Java's flow rules.
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException(propertyName);
            throw null;
        }

        button.setOnClickListener(market);
        market = new UpdateClickListener(this, 1);
        button = this.installUpdateButton;
        propertyName = "installUpdateButton";
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException(propertyName);
            throw null;
        }

        button.setOnClickListener(market);
    }
}
