package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config's action map: the type/view/value each navigation item names, which the page adapters switch on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigMapsTest {
    @Test
    public void actionMapGivesTypeViewValueAndEmptyForUnknownIds() throws Exception {
        // Ids missing from the map read as the empty string rather than null, as the last two
        // asserts require.
        SettingsMap actions = new SettingsMap(new JSONObject(
                "{\"news\":{\"type\":\"serverRequest\",\"view\":\"newsView\",\"value\":\"\"},"
                        + "\"web\":{\"type\":\"appController\",\"view\":\"webView\",\"value\":\"http://x/\"}}"));
        assertEquals("serverRequest", actions.getType("news"));
        assertEquals("newsView", actions.getView("news"));
        assertEquals("http://x/", actions.getValue("web"));
        assertEquals("", actions.getType("missing"));
        assertEquals("", actions.getView("missing"));
    }

    @Test
    public void configPassedAsParcelKeepsItsSplashesPromoteAndAfterLoginMenu() throws Exception {
        JSONObject dc = new JSONObject("{\"splash\":\"s.png\",\"promoteSplash\":\"p.png\",\"promote\":true,\"language\":{\"en\":\"English\"},"
                + "\"action\":{},\"content\":{},\"icon\":{},\"label\":{\"en\":{}},\"navigationList\":[{\"name\":\"@n\",\"afterLogin\":true}]}");
        // Only the one navigation item, with afterLogin true, should make hasAfterLoginItems true
        // after the round trip.
        AppConfig config = new AppConfig(new JSONObject().put("draleVanConfig", dc).put("draleVanStyle", new JSONObject()),
                Robolectric.buildActivity(Activity.class).get(), 1);
        // Write, rewind to position 0, then read, as Android does when the config travels with an
        // Intent; the splash, promoteSplash and promote fields must survive it.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(config, 0);
        parcel.setDataPosition(0);
        AppConfig read = parcel.readParcelable(AppConfig.class.getClassLoader());
        assertEquals("s.png p.png true", read.splash + " " + read.promoteSplash + " " + read.promote);
        assertTrue(read.getNavigationList().hasAfterLoginItems);
    }

    @Test
    public void themeWithoutTheColorGivesGray() throws Exception {
        // With no Header color the fallback is opaque gray: alpha 0xFF and 0x80 for each of red,
        // green and blue.
        assertEquals(0xFF808080, new ThemeColors(new JSONObject("{}")).getColor("Header"));
    }
}
