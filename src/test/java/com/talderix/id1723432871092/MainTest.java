package com.talderix.id1723432871092;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.talderix.core.jzEntryController;
import com.talderix.core.jzGLWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launchShowsTheGLWindowFullScreenWithTheRomCopied() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ViewGroup content = main.findViewById(android.R.id.content);
        assertSame(jzGLWindow.a(main), content.getChildAt(0));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(new File(jzEntryController.getRootPath() + "game.rom").isFile());
    }
}
