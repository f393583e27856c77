package cc.steam.sw;

import cc.steam.sw.fragment.AdvFragment;
import cc.steam.sw.fragment.HomeFragment;
import cc.steam.sw.fragment.SplashFragment;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void firstRunShowsGuideThenAdvertThenHome() {
        SWMainActivity main = launch();
        assertNotNull(shown(main, SplashFragment.class));
        main = toHome(main);
        assertNotNull(shown(main, HomeFragment.class));
        assertTrue(main.isShow());
        assertTrue(SWApplication.getInstance().getSharedPreference());
    }

    @Test
    public void laterRunGoesFromLaunchToAdvert() {
        SWApplication.getInstance().setSharedPreference(true);
        SWMainActivity main = launch();
        assertNotNull(shown(main, AdvFragment.class));
    }
}
