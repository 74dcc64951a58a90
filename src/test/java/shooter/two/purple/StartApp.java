package shooter.two.purple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shooter.two.purple.main.BubbleShooterOriginal;

/**
 * The start: Robolectric, as the host, creates CarnivalApplication from the manifest, launches
 * BubbleShooterOriginal and takes it through resume and window focus, then pause, stop and destroy.
 * Run it with: mvn -B test -Dtest=StartApp -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Robolectric.buildActivity(BubbleShooterOriginal.class)
                .setup()
                .windowFocusChanged(true)
                .pause()
                .stop()
                .destroy();
    }
}
