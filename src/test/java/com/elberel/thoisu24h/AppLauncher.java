/*
 * Runs the whole app under Robolectric on a 360x640 dp xhdpi screen with native graphics, so views
 * really draw into a bitmap. The server URL is set before MainActivity is built. The single method
 * then advances the main looper until the first result or error shows and reads the state from
 * views. It rebinds every adapter position to print its texts, renders the decor view to a PNG,
 * and stops the server whatever happens.
 */
package com.elberel.thoisu24h;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elberel.thoisu24h.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dataapi.DataApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): does the host's part. It starts the Data API stand-in, points
 * Constants.API_ROOT_URL at it, creates MainActivity as Android would, waits for the first
 * query, prints what the screen shows and saves a PNG of the window.
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        DataApiServer server = new DataApiServer();
        // Uses the server's random loopback port. API_ROOT_URL is static, so the change stays for
        // anything else in this JVM.
        Constants.API_ROOT_URL = server.rootUrl();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View loading = activity.findViewById(R.id.loadingContentView);
            View error = activity.findViewById(R.id.errorView);
            // This waits at least 1 s and at most 30 s, in 10 ms steps, until the loading view is
            // hidden or the error view shows. Sleeping gives the background query time to run, and
            // idle() then runs the main-thread work it posted. For example, a result ready at 400
            // ms is still followed by waiting to the 1000 ms mark.
            for (int waited = 0; waited < 30000 && (waited < 1000 || loading.getVisibility() == View.VISIBLE
                    && error.getVisibility() != View.VISIBLE); waited += 10) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            // The state is "list" when loading is hidden, otherwise the error text if the error
            // view shows, otherwise "loading" because the 30 s ran out.
            System.out.println("State: " + (loading.getVisibility() != View.VISIBLE ? "list"
                    : error.getVisibility() == View.VISIBLE
                    ? "error: " + ((TextView) activity.findViewById(R.id.tvLoadInfo)).getText() : "loading"));
            RecyclerView list = activity.rvVideoList;
            RecyclerView.Adapter adapter = list.getAdapter();
            // Each position is bound into a fresh holder instead of reading on-screen children, so
            // rows below the 640 dp viewport print too. Each row layout must contain all five ids,
            // or getText on the null lookup throws.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                StringBuilder row = new StringBuilder(String.valueOf(i + 1));
                for (int id : new int[]{R.id.tvTitle, R.id.tvChannelTitle, R.id.tvPublishedAt, R.id.tvDuration, R.id.tvViewCount}) {
                    row.append(" | ").append(((TextView) holder.itemView.findViewById(id)).getText());
                }
                System.out.println(row);
            }
            View window = activity.getWindow().getDecorView();
            // The decor view has its laid-out size from setup(). A zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist or the stream fails to open.
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
