package unnamed;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The config's action map: the type/view/value each navigation item names, which the page adapters switch on. */
public class ConfigMapsTest {
    @Test
    public void actionMapGivesTypeViewValueAndEmptyForUnknownIds() throws Exception {
        SettingsMap actions = new SettingsMap(new JSONObject(
                "{\"news\":{\"type\":\"serverRequest\",\"view\":\"newsView\",\"value\":\"\"},"
                        + "\"web\":{\"type\":\"appController\",\"view\":\"webView\",\"value\":\"http://x/\"}}"));
        assertEquals("serverRequest", actions.getType("news"));
        assertEquals("newsView", actions.getView("news"));
        assertEquals("http://x/", actions.getValue("web"));
        assertEquals("", actions.getType("missing"));
        assertEquals("", actions.getView("missing"));
    }
}
