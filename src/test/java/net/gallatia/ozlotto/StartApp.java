package net.gallatia.ozlotto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part of launching the app. It starts the feed server
 * stand-in, launches the launcher activity, lets the main looper run until the Latest tab shows
 * the newest draw, writes target/screen.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        TextView drawNo = activity.findViewById(R.id.tvDrawNo);
        loopUntil(() -> drawNo.getText().length() > 0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (TextView view : views(root, TextView.class))
            if (view.getGlobalVisibleRect(new Rect()) && view.getText().length() > 0)
                System.out.println(view.getText());
    }
}
