// Local stand-in for the IM SDK (NosTokenSceneConfig): upload scenes by name, each with the days its files are kept (0: for ever).
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NosTokenSceneConfig {
    private final Map<String, Integer> scenes = new HashMap<>();

    public NosTokenSceneConfig appendCustomScene(String sceneKey, int expireDays) {
        scenes.put(sceneKey, expireDays);
        return this;
    }
}
